package com.zallador.platform.management.configuration.common.types.emailsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TLSType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="TLSType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="EXPLICIT"/>
 *     &lt;enumeration value="IMPLICIT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "TLSType")
@XmlEnum
public enum TLSType {

    NONE,
    EXPLICIT,
    IMPLICIT;

    /**
     * The XML literal is the constant name itself, so renaming a constant changes the serialized
     * value.
     */
    public String value() {
        return name();
    }

    /**
     * Enum.valueOf is exact and case-sensitive. An unknown string throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static TLSType fromValue(String v) {
        return valueOf(v);
    }

}
