package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EnabledType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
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
 */
@XmlType(name = "EnabledType")
@XmlEnum
public enum EnabledType {

    /**
     * The XML literals differ from the constant names (for example "false" for FALSE), so each
     * constant needs its XmlEnumValue.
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
    /**
     * This holds the exact XML literal that value() returns and fromValue matches against.
     */
    private final String value;

    EnabledType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear, case-sensitive match on the XML literal, so "True" or "onEdit" are
     * rejected. Null matches nothing and throws IllegalArgumentException.
     */
    public static EnabledType fromValue(String v) {
        for (EnabledType c : EnabledType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
