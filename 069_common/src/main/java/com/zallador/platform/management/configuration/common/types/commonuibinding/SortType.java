package com.zallador.platform.management.configuration.common.types.commonuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SortType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SortType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ASC"/>
 *     &lt;enumeration value="DESC"/>
 *     &lt;enumeration value="NONE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SortType")
@XmlEnum
public enum SortType {

    /**
     * There is no XmlEnumValue, so the XML text is the constant name itself. Renaming a constant
     * changes which text is accepted.
     */
    ASC,
    DESC,
    NONE;

    public String value() {
        return name();
    }

    /**
     * Relies on Enum.valueOf, which is case-sensitive. "asc" throws IllegalArgumentException, and
     * null throws NullPointerException, unlike the loop-based enums here.
     */
    public static SortType fromValue(String v) {
        return valueOf(v);
    }

}
