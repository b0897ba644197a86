/*
 * Lists the authentication kinds an endpoint may use, converting each to and from XML text by its
 * exact constant name.
 */
package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * the auth type
 */
@XmlType(name = "AuthType")
@XmlEnum
public enum AuthType {

    /**
     * Automatic adjustment of the authentication.
     */
    AUTO,
    /**
     * No authentication.
     */
    NONE,
    BASIC,
    DIGEST,
    SSL,
    SAML;

    public String value() {
        return name();
    }

    /**
     * Text not matching a constant exactly, case included, throws IllegalArgumentException.
     */
    public static AuthType fromValue(String v) {
        return valueOf(v);
    }

}
