/*
 * Maps the two license location kinds to XML, using each constant's name as its text.
 */
package com.zallador.platform.management.configuration.common.types.licenselocation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LicType")
@XmlEnum
public enum LicType {

    SAGLIC,
    OTHER;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, so "saglic" throws IllegalArgumentException.
     */
    public static LicType fromValue(String v) {
        return valueOf(v);
    }

}
