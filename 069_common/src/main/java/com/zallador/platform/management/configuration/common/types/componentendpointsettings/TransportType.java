package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * the transport type
 */
@XmlType(name = "TransportType")
@XmlEnum
public enum TransportType {

    /**
     * Automatic adjustment of the transport.
     */
    AUTO,
    /**
     * Define the transport manually.
     */
    MANUAL;

    public String value() {
        return name();
    }

    /**
     * valueOf is exact and case-sensitive. An unknown name throws IllegalArgumentException and
     * null throws NullPointerException.
     */
    public static TransportType fromValue(String v) {
        return valueOf(v);
    }

}
