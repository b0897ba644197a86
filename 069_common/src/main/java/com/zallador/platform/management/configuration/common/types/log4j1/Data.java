/*
 * Binds a data element in the log4j namespace to two required string attributes, name and value,
 * which are read and written directly through the fields.
 */
package com.zallador.platform.management.configuration.common.types.log4j1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One property of a logged event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "data", namespace = "http://jakarta.apache.org/log4j/")
public class Data {

    /**
     * Marked required, but it stays null when the attribute was absent and validation was off.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    public String getName() {
        return name;
    }

    /**
     * The parameter is called value, but it sets the name field.
     */
    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
