/*
 * Enumerates the four port kinds bound to the XML type PortType; the XML text is the constant name
 * itself.
 */
package com.zallador.platform.management.configuration.common.types.portsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
@XmlType(name = "PortType")
@XmlEnum
public enum PortType {

    STANDARD,
    ADMINISTRATIVE,
    DIAGNOSTIC,
    CUSTOM;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for text matching no constant, including wrong case.
     */
    public static PortType fromValue(String v) {
        return valueOf(v);
    }

}
//CHECKSTYLE:ON
