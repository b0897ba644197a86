package com.zallador.platform.management.configuration.common.types.portsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * A Java class for AccessType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AccessType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="USE_GLOBAL_DEFAULT"/>
 *     &lt;enumeration value="ALLOW_BY_DEFAULT"/>
 *     &lt;enumeration value="DENY_BY_DEFAULT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AccessType")
@XmlEnum
public enum AccessType {

    USE_GLOBAL_DEFAULT,
    ALLOW_BY_DEFAULT,
    DENY_BY_DEFAULT;

    /**
     * The XML form is the constant name, so USE_GLOBAL_DEFAULT is read and written unchanged.
     */
    public String value() {
        return name();
    }

    /**
     * Matching is case-sensitive: "allow_by_default" throws IllegalArgumentException, and null
     * throws NullPointerException.
     */
    public static AccessType fromValue(String v) {
        return valueOf(v);
    }

}
