/*
 * Lists the JNDI provider kinds as a JAXB enum whose XML values are the constant names, unchanged.
 */
package com.zallador.platform.management.configuration.common.types.jndisettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The kinds of JNDI provider.
 */
@XmlType(name = "ProvideType")
@XmlEnum
public enum ProvideType {

    BROKER,
    NIRVANA,
    WEBLOGIC,
    JBOSS,
    LDAP,
    FILE,
    CUSTOM;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive and throws IllegalArgumentException on unknown text, so "ldap"
     * fails while "LDAP" maps to LDAP.
     */
    public static ProvideType fromValue(String v) {
        return valueOf(v);
    }

}
