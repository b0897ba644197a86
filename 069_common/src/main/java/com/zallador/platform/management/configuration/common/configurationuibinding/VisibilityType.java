package com.zallador.platform.management.configuration.common.configurationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VisibilityType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="VisibilityType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="false"/>
 *     &lt;enumeration value="Never"/>
 *     &lt;enumeration value="OnView"/>
 *     &lt;enumeration value="OnEdit"/>
 *     &lt;enumeration value="OnCreate"/>
 *     &lt;enumeration value="OnCondition"/>
 *     &lt;enumeration value="true"/>
 *     &lt;enumeration value="Always"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "VisibilityType")
@XmlEnum
public enum VisibilityType {

    /**
     * Eight constants that include synonym pairs: "false" and "Never", "true" and "Always". They
     * stay distinct values, so a check for one does not match the other. The XML text is
     * case-sensitive.
     */
    @XmlEnumValue("false")
    FALSE("false"), @XmlEnumValue("Never")
    NEVER("Never"), @XmlEnumValue("OnView")
    ON_VIEW("OnView"), @XmlEnumValue("OnEdit")
    ON_EDIT("OnEdit"), @XmlEnumValue("OnCreate")
    ON_CREATE("OnCreate"), @XmlEnumValue("OnCondition")
    ON_CONDITION("OnCondition"), @XmlEnumValue("true")
    TRUE("true"), @XmlEnumValue("Always")
    ALWAYS("Always");
    private final String value;

    private VisibilityType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text, for example "OnView" gives ON_VIEW. Anything
     * else, including null, throws IllegalArgumentException.
     */
    public static VisibilityType fromValue(String v) {
        for (VisibilityType c : VisibilityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
