package com.zallador.platform.management.configuration.common.types.jmssettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProviderType.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 *
 * <pre>
 * &lt;simpleType name="ProviderType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="JNDI"/&gt;
 *     &lt;enumeration value="NATIVE"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "ProviderType")
@XmlEnum
public enum ProviderType
{

    /**
     * This is the value Provider.getType reports when the type attribute is absent.
     */
    JNDI,
    NATIVE;

    /**
     * Returns the constant name, which matches the schema enumeration text because both are
     * spelled the same.
     */
    public String value()
    {
        return name();
    }

    /**
     * valueOf is case-sensitive: "jndi" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static ProviderType fromValue(String v)
    {
        return valueOf(v);
    }

}
