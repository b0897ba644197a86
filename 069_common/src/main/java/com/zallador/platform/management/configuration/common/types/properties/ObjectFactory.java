/*
 * Registry JAXB uses to instantiate the Properties and Entry classes of this package.
 */
package com.zallador.platform.management.configuration.common.types.properties;

import javax.xml.bind.annotation.XmlRegistry;

//CHECKSTYLE:OFF
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {}

    public Properties createProperties() {
        return new Properties();
    }

    public Entry createEntry() {
        return new Entry();
    }

}
//CHECKSTYLE:ON
