package com.zallador.platform.management.configuration.common.types.jvmoptions;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.zallador.platform.management.configuration.common.types.jvmoptions package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.jvmoptions
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JvmOptions }
     * 
     */
    public JvmOptions createJvmOptions() {
        // This registry lists only JvmOptions. A JAXBContext built from this package knows that
        // one root element.
        return new JvmOptions();
    }

}
