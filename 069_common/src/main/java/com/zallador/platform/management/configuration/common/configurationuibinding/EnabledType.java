package com.zallador.platform.management.configuration.common.configurationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EnabledType.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="EnabledType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="false"/>
 *     &lt;enumeration value="Never"/>
 *     &lt;enumeration value="OnEdit"/>
 *     &lt;enumeration value="OnCreate"/>
 *     &lt;enumeration value="OnCondition"/>
 *     &lt;enumeration value="true"/>
 *     &lt;enumeration value="Default"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "EnabledType")
@XmlEnum
public enum EnabledType {

    /**
     * The XML text is case-sensitive and mixed: "false" and "true" are lowercase, while the others
     * are capitalised words.
     */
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

    EnabledType(final String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan with an exact, case-sensitive match. "False" or " true" throws, and so does
     * null, because equals(null) is false for every constant.
     */
    public static EnabledType fromValue(final String v) {
        for (EnabledType c: EnabledType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
