package com.zallador.platform.management.configuration.common.types.jdbcsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Host" minOccurs="0"/>
 *         &lt;element ref="{}PortNumber" minOccurs="0"/>
 *         &lt;element ref="{}Database" minOccurs="0"/>
 *         &lt;element ref="{}SID" minOccurs="0"/>
 *         &lt;element ref="{}URL" minOccurs="0"/>
 *         &lt;element ref="{}User"/>
 *         &lt;element ref="{}Password" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" type="{}DatabaseServerType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "host",
    "portNumber",
    "database",
    "sid",
    "url",
    "user",
    "password"
})
@XmlRootElement(name = "DatabaseServer")
public class DatabaseServer
{

    // Marshalled element order comes from propOrder, which lists field names and not XML names.
    // Renaming a field here means renaming it in propOrder too, or the JAXB context fails to
    // build.
    @XmlElement(name = "Host")
    protected String host;
    // The type is Integer, not int, so a missing PortNumber element stays null instead of becoming
    // 0.
    @XmlElement(name = "PortNumber")
    protected Integer portNumber;
    @XmlElement(name = "Database")
    protected String database;
    @XmlElement(name = "SID")
    protected String sid;
    // The anyURI schema type only affects the generated schema. The value is held and set as a
    // plain String, and no URI parsing happens here.
    @XmlElement(name = "URL")
    @XmlSchemaType(name = "anyURI")
    protected String url;
    // required = true only shapes the schema and any validation. A plain unmarshal of XML with no
    // User element still leaves this field null.
    @XmlElement(name = "User", required = true)
    protected String user;
    @XmlElement(name = "Password")
    protected String password;
    // A missing type attribute leaves this null. getType reports CUSTOM in that case, but the
    // field stays null, so marshalling omits the attribute instead of writing CUSTOM.
    @XmlAttribute(name = "type")
    protected DatabaseServerType type;

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value)
    {
        this.host = value;
    }

    /**
     * Gets the value of the portNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPortNumber()
    {
        return portNumber;
    }

    /**
     * Sets the value of the portNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPortNumber(Integer value)
    {
        this.portNumber = value;
    }

    /**
     * Gets the value of the database property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatabase()
    {
        return database;
    }

    /**
     * Sets the value of the database property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatabase(String value)
    {
        this.database = value;
    }

    /**
     * Gets the value of the sid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSID()
    {
        return sid;
    }

    /**
     * Sets the value of the sid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSID(String value)
    {
        this.sid = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getURL()
    {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setURL(String value)
    {
        this.url = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value)
    {
        this.user = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value)
    {
        this.password = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link DatabaseServerType }
     *     
     */
    public DatabaseServerType getType()
    {
        // getType never returns null. A missing attribute, or setType(null), reads back as CUSTOM.
        if (type == null) {
            return DatabaseServerType.CUSTOM;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatabaseServerType }
     *     
     */
    public void setType(DatabaseServerType value)
    {
        this.type = value;
    }

}
