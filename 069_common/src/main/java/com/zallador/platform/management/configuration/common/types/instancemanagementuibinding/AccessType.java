/*
 * Enum mapping the XML strings enabled and disabled to two constants. value() gives the XML text,
 * and fromValue parses it back.
 */
package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a column can be sorted or opens a configuration data view.
 */
@XmlType(name = "AccessType")
@XmlEnum
public enum AccessType {

    @XmlEnumValue("enabled")
    ENABLED("enabled"),
    @XmlEnumValue("disabled")
    DISABLED("disabled");

    /**
     * Holds the exact XML spelling, which fromValue matches against.
     */
    private final String value;

    AccessType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares case-sensitively with each constant's string. For example, "Enabled" matches
     * nothing and throws IllegalArgumentException, and null also falls through to the throw.
     */
    public static AccessType fromValue(String v) {
        for (AccessType c : AccessType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
