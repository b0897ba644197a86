package com.zallador.platform.management.configuration.common.types.jdbcsettings;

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
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Enabled" minOccurs="0"/>
 *         &lt;element ref="{}Name"/>
 *         &lt;element ref="{}Description" minOccurs="0"/>
 *         &lt;element ref="{}InitialSize" minOccurs="0"/>
 *         &lt;element ref="{}MinSize" minOccurs="0"/>
 *         &lt;element ref="{}MaxSize" minOccurs="0"/>
 *         &lt;element ref="{}MaxIdleTime" minOccurs="0"/>
 *         &lt;element ref="{}RampUpDelay" minOccurs="0"/>
 *         &lt;element ref="{}Retries" minOccurs="0"/>
 *         &lt;element ref="{}RetriesBackoff" minOccurs="0"/>
 *         &lt;element ref="{}MaxStatementsInCache" minOccurs="0"/>
 *         &lt;element ref="{}CacheStatements" minOccurs="0"/>
 *         &lt;element ref="{}DatabaseServer"/>
 *         &lt;element ref="{}Driver" minOccurs="0"/>
 *         &lt;element ref="{}ExtendedProperties" minOccurs="0"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;attribute name="primary" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="alias" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"enabled", "name", "description", "initialSize", "minSize", "maxSize",
        "maxIdleTime", "rampUpDelay", "retries", "retriesBackoff", "maxStatementsInCache", "cacheStatements",
        "databaseServer", "driver", "extendedProperties", "any"})
@XmlRootElement(name = "Pool")
public class Pool
{

    // When Enabled is absent, the field stays null and isEnabled returns null. The default of true
    // is not applied by the accessor, so callers must decide what null means.
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    // CollapsedStringAdapter trims the name and turns each run of inner whitespace into one space
    // when unmarshalling. For example, "  myPool " becomes "myPool".
    @XmlElement(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    @XmlElement(name = "Description")
    protected String description;
    // The sizes and counts are BigInteger because nonNegativeInteger has no upper bound. The
    // setters accept any BigInteger, including negatives, and the non-negative range exists only
    // in the schema.
    @XmlElement(name = "InitialSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger initialSize;
    @XmlElement(name = "MinSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger minSize;
    @XmlElement(name = "MaxSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger maxSize;
    @XmlElement(name = "MaxIdleTime")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger maxIdleTime;
    @XmlElement(name = "RampUpDelay")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger rampUpDelay;
    @XmlElement(name = "Retries")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger retries;
    @XmlElement(name = "RetriesBackoff")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger retriesBackoff;
    @XmlElement(name = "MaxStatementsInCache")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger maxStatementsInCache;
    // As with Enabled, a missing CacheStatements element leaves this null. isCacheStatements
    // returns that null as is, not true.
    @XmlElement(name = "CacheStatements", defaultValue = "true")
    protected Boolean cacheStatements;
    // Required only by the schema. Without validation, a Pool with no DatabaseServer unmarshals
    // with this field null, and getDatabaseServer returns that null.
    @XmlElement(name = "DatabaseServer", required = true)
    protected DatabaseServer databaseServer;
    @XmlElement(name = "Driver")
    protected Driver driver;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // Elements after ExtendedProperties that match no named property are kept here as DOM Elements
    // and marshalled back, so they survive a round trip. The "any" entry must stay last in
    // propOrder to match the schema's trailing wildcard.
    @XmlAnyElement
    protected List<Element> any;
    // This is a Boolean so that an absent attribute stays distinguishable. isPrimary turns null
    // into false.
    @XmlAttribute(name = "primary")
    protected Boolean primary;
    @XmlAttribute(name = "alias")
    protected String alias;
    // Unknown attributes on Pool are collected here and written back on marshal. The map is
    // created with the object, so getOtherAttributes does not return null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the enabled property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isEnabled()
    {
        // This may return null when the Enabled element was absent. Unboxing it straight into a
        // boolean would throw NullPointerException.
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
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription()
    {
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
     * Gets the value of the initialSize property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getInitialSize()
    {
        return initialSize;
    }

    /**
     * Sets the value of the initialSize property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setInitialSize(BigInteger value)
    {
        this.initialSize = value;
    }

    /**
     * Gets the value of the minSize property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getMinSize()
    {
        return minSize;
    }

    /**
     * Sets the value of the minSize property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setMinSize(BigInteger value)
    {
        this.minSize = value;
    }

    /**
     * Gets the value of the maxSize property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getMaxSize()
    {
        return maxSize;
    }

    /**
     * Sets the value of the maxSize property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setMaxSize(BigInteger value)
    {
        this.maxSize = value;
    }

    /**
     * Gets the value of the maxIdleTime property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getMaxIdleTime()
    {
        return maxIdleTime;
    }

    /**
     * Sets the value of the maxIdleTime property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setMaxIdleTime(BigInteger value)
    {
        this.maxIdleTime = value;
    }

    /**
     * Gets the value of the rampUpDelay property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getRampUpDelay()
    {
        return rampUpDelay;
    }

    /**
     * Sets the value of the rampUpDelay property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setRampUpDelay(BigInteger value)
    {
        this.rampUpDelay = value;
    }

    /**
     * Gets the value of the retries property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getRetries()
    {
        return retries;
    }

    /**
     * Sets the value of the retries property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setRetries(BigInteger value)
    {
        this.retries = value;
    }

    /**
     * Gets the value of the retriesBackoff property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getRetriesBackoff()
    {
        return retriesBackoff;
    }

    /**
     * Sets the value of the retriesBackoff property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setRetriesBackoff(BigInteger value)
    {
        this.retriesBackoff = value;
    }

    /**
     * Gets the value of the maxStatementsInCache property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getMaxStatementsInCache()
    {
        return maxStatementsInCache;
    }

    /**
     * Sets the value of the maxStatementsInCache property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setMaxStatementsInCache(BigInteger value)
    {
        this.maxStatementsInCache = value;
    }

    /**
     * Gets the value of the cacheStatements property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isCacheStatements()
    {
        return cacheStatements;
    }

    /**
     * Sets the value of the cacheStatements property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setCacheStatements(Boolean value)
    {
        this.cacheStatements = value;
    }

    /**
     * Gets the value of the databaseServer property.
     * 
     * @return possible object is {@link DatabaseServer }
     * 
     */
    public DatabaseServer getDatabaseServer()
    {
        return databaseServer;
    }

    /**
     * Sets the value of the databaseServer property.
     * 
     * @param value allowed object is {@link DatabaseServer }
     * 
     */
    public void setDatabaseServer(DatabaseServer value)
    {
        this.databaseServer = value;
    }

    /**
     * Gets the value of the driver property.
     * 
     * @return possible object is {@link Driver }
     * 
     */
    public Driver getDriver()
    {
        return driver;
    }

    /**
     * Sets the value of the driver property.
     * 
     * @param value allowed object is {@link Driver }
     * 
     */
    public void setDriver(Driver value)
    {
        this.driver = value;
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
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAny().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Element }
     * 
     * 
     */
    public List<Element> getAny()
    {
        // The list is created on first access, so getAny never returns null. Elements added to it
        // are marshalled after ExtendedProperties.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the primary property.
     * 
     * @return the primary flag, or {@code false} if not set
     * 
     */
    public boolean isPrimary()
    {
        // A missing primary attribute counts as not primary. The field itself stays null, so
        // marshalling still omits the attribute.
        if (primary == null) {
            return false;
        } else {
            return primary;
        }
    }

    /**
     * Sets the value of the primary property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setPrimary(Boolean value)
    {
        this.primary = value;
    }

    /**
     * Gets the value of the alias property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAlias()
    {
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
     * the map returned by this method is live, and you can add new attribute by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes()
    {
        // This returns the live map, not a copy. Entries added here are marshalled as extra
        // attributes on Pool.
        return otherAttributes;
    }

}
