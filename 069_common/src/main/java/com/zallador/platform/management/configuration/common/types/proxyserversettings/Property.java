/*
 * Binds one Property element, with the name as an attribute and the value as the element's text.
 */
package com.zallador.platform.management.configuration.common.types.proxyserversettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One extended setting: <code>&lt;Property name="NAME"&gt;VALUE&lt;/Property&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "Property")
public class Property {

    // Marked required for the schema only, so plain unmarshalling leaves a missing name attribute
    // null.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Holds the element's text content. With @XmlValue the type cannot have child elements, hence
    // the empty propOrder.
    @XmlValue
    protected String value;

    public String getName() {
        return name;
    }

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
