/*
 * Binds the EnabledType schema strings to enum constants: value() returns a constant's exact XML
 * text, and fromValue maps that text back to the constant.
 */
package com.zallador.platform.management.configuration.common.types.commonuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Values of the {@code EnabledType} schema type.
 */
@XmlType(name = "EnabledType")
@XmlEnum
public enum EnabledType {

    @XmlEnumValue("false")
    FALSE("false"),
    @XmlEnumValue("Never")
    NEVER("Never"),
    @XmlEnumValue("OnEdit")
    ON_EDIT("OnEdit"),
    @XmlEnumValue("OnCreate")
    ON_CREATE("OnCreate"),
    @XmlEnumValue("OnCondition")
    ON_CONDITION("OnCondition"),
    @XmlEnumValue("true")
    TRUE("true"),
    @XmlEnumValue("Default")
    DEFAULT("Default");
    private final String value;

    EnabledType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EnabledType fromValue(String v) {
        for (EnabledType c: EnabledType.values()) {
            // The match is case-sensitive, so "False" or null matches no constant and ends in the
            // IllegalArgumentException below.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
