package com.zallador.platform.management.configuration.common.types.portsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * A Java class for ClientAuthType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ClientAuthType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="REQUEST_CERTIFICATE"/>
 *     &lt;enumeration value="REQUIRE_CERTIFICATE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ClientAuthType")
@XmlEnum
public enum ClientAuthType {

    NONE,
    REQUEST_CERTIFICATE,
    REQUIRE_CERTIFICATE;

    /**
     * The XML form is the constant name, so REQUIRE_CERTIFICATE is read and written unchanged.
     */
    public String value() {
        return name();
    }

    /**
     * Matching is case-sensitive: "none" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static ClientAuthType fromValue(String v) {
        return valueOf(v);
    }

}
