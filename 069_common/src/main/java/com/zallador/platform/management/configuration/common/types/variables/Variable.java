/*
 * Binds one Variable element: the key comes from an attribute and the value is the element's text
 * content.
 */
package com.zallador.platform.management.configuration.common.types.variables;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One variable: <code>&lt;Variable key="KEY"&gt;VALUE&lt;/Variable&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "Variable")
public class Variable {

    // Marked required for the schema only; without schema validation a missing key unmarshals as
    // null.
    @XmlAttribute(name = "key", required = true)
    protected String key;
    // Bound to the element's text. The @XmlValue binding allows attributes but no child elements,
    // so propOrder is empty.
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
