/*
 * Binds one Entry element whose key is an attribute and whose value is the element's text content.
 */
package com.zallador.platform.management.configuration.common.types.properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One property: <code>&lt;Entry key="KEY"&gt;VALUE&lt;/Entry&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "Entry")
public class Entry {

    // Required only in a generated schema; without schema validation a missing key unmarshals as
    // null.
    @XmlAttribute(name = "key", required = true)
    protected String key;
    // The element's text content. Being an @XmlValue property rules out child elements for this
    // type, which is why propOrder is empty.
    @XmlValue
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
