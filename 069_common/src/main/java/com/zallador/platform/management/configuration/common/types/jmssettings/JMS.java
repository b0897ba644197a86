package com.zallador.platform.management.configuration.common.types.jmssettings;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Type for a single JMS object.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" minOccurs="0"/>
 *         &lt;element name="TransactionType" type="{}TransactionType" default="NO_TRANSACTION" minOccurs="0"/>
 *         &lt;element name="ClientId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Provider" type="{}Provider" minOccurs="0"/>
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MaxRetryAttempts" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="RetryInterval" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="Caching" type="{}Caching" minOccurs="0"/>
 *         &lt;element name="ExtendedProperties" type="{}ExtendedProperties" minOccurs="0"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;attribute name="alias" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{"description", "enabled", "transactionType", "clientId", "provider", "user", "password", "maxRetryAttempts", "retryInterval", "caching", "extendedProperties", "any"})
@XmlRootElement(name = "JMS")
public class JMS
{

    /**
     * Description about JMS Object.
     */
    @XmlElement(name = "Description")
    protected String description;

    /**
     * JMS Object enabled/disabled status, default is <code>true</code>.
     */
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;

    /**
     * Transaction-type defined for JMS, default is <code>NO_TRANSACTION</code>.
     */
    @XmlElement(name = "TransactionType", defaultValue = "NO_TRANSACTION")
    protected String transactionType;

    /**
     * Client-id used for JMS Connection.
     */
    @XmlElement(name = "ClientId")
    protected String clientId;

    /**
     * JMS Provider information.
     */
    @XmlElement(name = "Provider")
    protected Provider provider;

    /**
     * Username used for creating JMS Connection.
     */
    @XmlElement(name = "User")
    protected String user;

    /**
     * Password used for creating JMS Connection.
     */
    @XmlElement(name = "Password")
    protected String password;

    /**
     * Maximum retry attempts when connecting to a JMS messaging provider.
     */
    @XmlElement(name = "MaxRetryAttempts")
    protected java.math.BigInteger maxRetryAttempts;

    /**
     * Interval between retry attempts when connecting to a JMS messaging provider.
     */
    @XmlElement(name = "RetryInterval")
    protected java.math.BigInteger retryInterval;

    /**
     * Caching option to be used.
     */
    @XmlElement(name = "Caching")
    protected String caching;

    /**
     * Extended attributes defined for JMS object as name-value pairs.
     */
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // Catches any child element not matched by the typed fields above. Because "any" comes last in
    // propOrder, such elements are expected after ExtendedProperties. They are kept as raw DOM
    // elements, so they survive a read-then-write cycle.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * JMS alias name.
     */
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    // Holds every attribute other than alias. It is created eagerly, so getOtherAttributes never
    // returns null, and there is no setter to replace it.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescription()
    {
        // Returns null when the Description element was absent.
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDescription(String value)
    {
        this.description = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isEnabled()
    {
        // Returns null when Enabled was never set, because the "true" default in the annotation is
        // not applied here. Callers must treat null as the schema default, not as false.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value)
    {
        this.enabled = value;
    }

    /**
     * Gets the value of the transactionType property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTransactionType()
    {
        // Returns null when not set, because the NO_TRANSACTION default is not filled in here. The
        // value is a plain String, so any text is accepted without a check against the
        // TransactionType values.
        return transactionType;
    }

    /**
     * Sets the value of the transactionType property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTransactionType(String value)
    {
        this.transactionType = value;
    }

    /**
     * Gets the value of the clientId property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getClientId()
    {
        return clientId;
    }

    /**
     * Sets the value of the clientId property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setClientId(String value)
    {
        this.clientId = value;
    }

    /**
     * Gets the value of the provider property.
     *
     * @return possible object is {@link Provider }
     *
     */
    public Provider getProvider()
    {
        return provider;
    }

    /**
     * Sets the value of the provider property.
     *
     * @param value allowed object is {@link Provider }
     *
     */
    public void setProvider(Provider value)
    {
        this.provider = value;
    }

    /**
     * Gets the value of the user property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the value of the user property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setUser(String value)
    {
        this.user = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPassword()
    {
        // Returned exactly as stored; this class applies no encoding or masking.
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPassword(String value)
    {
        this.password = value;
    }

    /**
     * Gets the value of the maxRetryAttempts property.
     *
     * @return possible object is {@link java.math.BigInteger }
     *
     */
    public java.math.BigInteger getMaxRetryAttempts()
    {
        // BigInteger has no upper bound and the schema type integer allows negatives, so a caller
        // narrowing to int or long must check the range first. Null means the element was absent.
        return maxRetryAttempts;
    }

    /**
     * Sets the value of the maxRetryAttempts property.
     *
     * @param value allowed object is {@link java.math.BigInteger }
     *
     */
    public void setMaxRetryAttempts(java.math.BigInteger value)
    {
        this.maxRetryAttempts = value;
    }

    /**
     * Gets the value of the retryInterval property.
     *
     * @return possible object is {@link java.math.BigInteger }
     *
     */
    public java.math.BigInteger getRetryInterval()
    {
        // Same range and null rules as getMaxRetryAttempts. This class fixes no time unit for the
        // value.
        return retryInterval;
    }

    /**
     * Sets the value of the retryInterval property.
     *
     * @param value allowed object is {@link java.math.BigInteger }
     *
     */
    public void setRetryInterval(java.math.BigInteger value)
    {
        this.retryInterval = value;
    }

    /**
     * Gets the value of the caching property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCaching()
    {
        return caching;
    }

    /**
     * Sets the value of the caching property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCaching(String value)
    {
        this.caching = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     *
     * @return possible object is {@link ExtendedProperties }
     *
     */
    public ExtendedProperties getExtendedProperties()
    {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     *
     * @param value allowed object is {@link ExtendedProperties }
     *
     */
    public void setExtendedProperties(ExtendedProperties value)
    {
        this.extendedProperties = value;
    }

    /**
     * Gets the value of the any property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the any property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAny().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Element }
     *
     *
     */
    public List<Element> getAny()
    {
        // Created lazily, so this getter never returns null. After reading a document with no
        // extra elements it returns an empty list.
        if (any == null)
        {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the alias property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getAlias()
    {
        // Can be null on an instance built in code: required=true shapes the schema, but setAlias
        // does not reject null.
        return alias;
    }

    /**
     * Sets the value of the alias property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setAlias(String value)
    {
        this.alias = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     *
     * <p>
     * the map is keyed by the name of the attribute and the value is the string value of the attribute.
     *
     * the map returned by this method is live, and you can add new attribute by updating the map directly. Because of
     * this design, there's no setter.
     *
     *
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes()
    {
        // This is the live map, so edits made through it appear in the next marshal.
        return otherAttributes;
    }

}
