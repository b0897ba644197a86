package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bridged_type")
public class BridgedType {

    @XmlAttribute(name = "value")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String value;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValue() {
        // An absent attribute reads as "false", so this getter never returns null. With FIELD
        // access, marshalling reads the field, so a null value stays absent in the output rather
        // than being written as "false".
        if (value == null) {
            return "false";
        } else {
            return value;
        }
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setValue(String value) {
        // Passing null restores the "false" default for readers.
        this.value = value;
    }

}
