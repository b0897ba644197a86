/*
 * Maps a lookupValue element with a required value attribute and an optional label attribute.
 * Neither attribute is checked by the setters.
 */
package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A value a column can look up, with its label.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "lookupValue")
public class LookupValue {

    /**
     * Getters return null for an absent attribute, and setValue accepts null despite required =
     * true.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    @XmlAttribute(name = "label")
    protected String label;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * label has no fallback to value in this class, so a missing label reads as null.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

}
