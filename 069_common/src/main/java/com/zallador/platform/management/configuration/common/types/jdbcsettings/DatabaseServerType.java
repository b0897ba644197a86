package com.zallador.platform.management.configuration.common.types.jdbcsettings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DatabaseServerType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DatabaseServerType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ORACLE"/>
 *     &lt;enumeration value="DB2"/>
 *     &lt;enumeration value="SQLSERVER"/>
 *     &lt;enumeration value="SYBASE"/>
 *     &lt;enumeration value="DERBY"/>
 *     &lt;enumeration value="CUSTOM"/>
 *     &lt;enumeration value="MYSQL"/>
 *     &lt;enumeration value="MYSQL_CE"/>
 *     &lt;enumeration value="POSTGRESQL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DatabaseServerType")
@XmlEnum
public enum DatabaseServerType
{

    ORACLE("ORACLE"),
    /**
     * Only this constant needs an explicit XML value, because its Java name DB_2 differs from the
     * XML text DB2. The others map by constant name.
     */
    @XmlEnumValue("DB2")
    DB_2("DB2"),
    SQLSERVER("SQLSERVER"),
    SYBASE("SYBASE"),
    DERBY("DERBY"),
    CUSTOM("CUSTOM"),
    MYSQL("MYSQL"),
    MYSQL_CE("MYSQL_CE"),
    POSTGRESQL("POSTGRESQL");
    private final String value;

    DatabaseServerType(String v)
    {
        value = v;
    }

    public String value()
    {
        return value;
    }

    /**
     * The lookup matches the XML text, not the constant name, and is case-sensitive.
     * fromValue("DB2") gives DB_2, while "DB_2", "db2" or null throw IllegalArgumentException.
     */
    public static DatabaseServerType fromValue(String v)
    {
        for (DatabaseServerType c: DatabaseServerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
