package com.zallador.platform.management.configuration.common.types.commonuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequiredType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="RequiredType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="true"/>
 *     &lt;enumeration value="Always"/>
 *     &lt;enumeration value="false"/>
 *     &lt;enumeration value="Never"/>
 *     &lt;enumeration value="OnEdit"/>
 *     &lt;enumeration value="OnCreate"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "RequiredType")
@XmlEnum
public enum RequiredType {

    /**
     * "true" and "Always" are separate constants, as are "false" and "Never". Nothing here treats
     * them as equal, so comparisons must cover both.
     */
    @XmlEnumValue("true")
    TRUE("true"),
    @XmlEnumValue("Always")
    ALWAYS("Always"),
    @XmlEnumValue("false")
    FALSE("false"),
    @XmlEnumValue("Never")
    NEVER("Never"),
    @XmlEnumValue("OnEdit")
    ON_EDIT("OnEdit"),
    @XmlEnumValue("OnCreate")
    ON_CREATE("OnCreate");
    private final String value;

    RequiredType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match, so "True" or null throws IllegalArgumentException.
     */
    public static RequiredType fromValue(String v) {
        for (RequiredType c: RequiredType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
