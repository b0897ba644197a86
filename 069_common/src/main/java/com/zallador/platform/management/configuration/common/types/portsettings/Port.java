package com.zallador.platform.management.configuration.common.types.portsettings;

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
 * A Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Enabled" minOccurs="0"/>
 *         &lt;element ref="{}Type" minOccurs="0"/>
 *         &lt;element ref="{}CustomType" minOccurs="0"/>
 *         &lt;element ref="{}Number"/>
 *         &lt;element ref="{}Protocol"/>
 *         &lt;element ref="{}BindAddress" minOccurs="0"/>
 *         &lt;element ref="{}Backlog" minOccurs="0"/>
 *         &lt;element ref="{}KeepAliveTimeout" minOccurs="0"/>
 *         &lt;element ref="{}ThreadPool" minOccurs="0"/>
 *         &lt;element ref="{}SSL" minOccurs="0"/>
 *         &lt;element ref="{}ExtendedProperties" minOccurs="0"/>
 *         &lt;element ref="{}IPAccess" minOccurs="0"/>
 *         &lt;element ref="{}URLAccess" minOccurs="0"/>
 *         &lt;any/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{}primary"/>
 *       &lt;attribute ref="{}alias"/>
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "enabled",
    "type",
    "customType",
    "number",
    "protocol",
    "bindAddress",
    "backlog",
    "keepAliveTimeout",
    "threadPool",
    "ssl",
    "extendedProperties",
    "ipAccess",
    "urlAccess",
    "any"
})
@XmlRootElement(name = "Port")
public class Port {

    // The default of true applies only to an Enabled element that is present but empty. When the
    // element is absent the field stays null, so isEnabled() returns null rather than true.
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    // The same rule applies: STANDARD is used only for an empty Type element, and an absent
    // element gives null from getType().
    @XmlElement(name = "Type", defaultValue = "STANDARD")
    protected PortType type;
    @XmlElement(name = "CustomType")
    protected String customType;
    // Primitive int, so an absent Number element leaves 0, which cannot be told apart from an
    // explicit 0. The setter accepts any int, including negatives.
    @XmlElement(name = "Number")
    protected int number;
    // Required in the schema, but nothing here checks it. On unmarshal the adapter trims and folds
    // whitespace, so " http " reads as "http".
    @XmlElement(name = "Protocol", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String protocol;
    @XmlElement(name = "BindAddress")
    protected String bindAddress;
    // Boxed so that absence is kept as null. No range is checked.
    @XmlElement(name = "Backlog")
    protected Integer backlog;
    // Null means not configured. No unit or range is fixed here.
    @XmlElement(name = "KeepAliveTimeout")
    protected Integer keepAliveTimeout;
    @XmlElement(name = "ThreadPool")
    protected ThreadPool threadPool;
    @XmlElement(name = "SSL")
    protected SSL ssl;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    @XmlElement(name = "IPAccess")
    protected IPAccess ipAccess;
    @XmlElement(name = "URLAccess")
    protected URLAccess urlAccess;
    // Child elements that match no typed property are kept here as DOM nodes, so they survive an
    // unmarshal and marshal round trip. propOrder writes them after URLAccess.
    @XmlAnyElement
    protected List<Element> any;
    // Stored as Boolean so that an absent attribute is still absent after marshalling. isPrimary()
    // reports a missing value as false.
    @XmlAttribute(name = "primary")
    protected Boolean primary;
    @XmlAttribute(name = "alias")
    protected String alias;
    // Built eagerly and never reassigned here, so getOtherAttributes() never returns null. HashMap
    // gives no fixed attribute order on output.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link PortType }
     *     
     */
    public PortType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link PortType }
     *     
     */
    public void setType(PortType value) {
        this.type = value;
    }

    /**
     * Gets the value of the customType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomType() {
        return customType;
    }

    /**
     * Sets the value of the customType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomType(String value) {
        this.customType = value;
    }

    /**
     * Gets the value of the number property.
     * 
     */
    public int getNumber() {
        // Returns 0 when the element was missing.
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     */
    public void setNumber(int value) {
        // Any int is stored. No port range is checked here.
        this.number = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the bindAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBindAddress() {
        return bindAddress;
    }

    /**
     * Sets the value of the bindAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBindAddress(String value) {
        this.bindAddress = value;
    }

    /**
     * Gets the value of the backlog property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBacklog() {
        return backlog;
    }

    /**
     * Sets the value of the backlog property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBacklog(Integer value) {
        this.backlog = value;
    }

    /**
     * Gets the value of the keepAliveTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    /**
     * Sets the value of the keepAliveTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setKeepAliveTimeout(Integer value) {
        this.keepAliveTimeout = value;
    }

    /**
     * Gets the value of the threadPool property.
     * 
     * @return
     *     possible object is
     *     {@link ThreadPool }
     *     
     */
    public ThreadPool getThreadPool() {
        return threadPool;
    }

    /**
     * Sets the value of the threadPool property.
     * 
     * @param value
     *     allowed object is
     *     {@link ThreadPool }
     *     
     */
    public void setThreadPool(ThreadPool value) {
        this.threadPool = value;
    }

    /**
     * Gets the value of the ssl property.
     * 
     * @return
     *     possible object is
     *     {@link SSL }
     *     
     */
    public SSL getSSL() {
        return ssl;
    }

    /**
     * Sets the value of the ssl property.
     * 
     * @param value
     *     allowed object is
     *     {@link SSL }
     *     
     */
    public void setSSL(SSL value) {
        this.ssl = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     * 
     * @return
     *     possible object is
     *     {@link ExtendedProperties }
     *     
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExtendedProperties }
     *     
     */
    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

    /**
     * Gets the value of the ipAccess property.
     * 
     * @return
     *     possible object is
     *     {@link IPAccess }
     *     
     */
    public IPAccess getIPAccess() {
        return ipAccess;
    }

    /**
     * Sets the value of the ipAccess property.
     * 
     * @param value
     *     allowed object is
     *     {@link IPAccess }
     *     
     */
    public void setIPAccess(IPAccess value) {
        this.ipAccess = value;
    }

    /**
     * Gets the value of the urlAccess property.
     * 
     * @return
     *     possible object is
     *     {@link URLAccess }
     *     
     */
    public URLAccess getURLAccess() {
        return urlAccess;
    }

    /**
     * Sets the value of the urlAccess property.
     * 
     * @param value
     *     allowed object is
     *     {@link URLAccess }
     *     
     */
    public void setURLAccess(URLAccess value) {
        this.urlAccess = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Element }
     * {@link Object }
     * 
     * 
     */
    public List<Element> getAny() {
        // Created on first call and never null. The Elements are written in list order after all
        // typed children.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the primary property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPrimary() {
        // A null field, from an absent attribute or setPrimary(null), reads as false. The field
        // itself stays null, so no attribute is written.
        if (primary == null) {
            return false;
        } else {
            return primary;
        }
    }

    /**
     * Sets the value of the primary property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPrimary(Boolean value) {
        this.primary = value;
    }

    /**
     * Gets the value of the alias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p>
     * the map is keyed by the name of the attribute and 
     * the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return
     *     always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        // This is the live map: changes are written as attributes on the next marshal. Keys are
        // QNames, so a namespaced attribute stays distinct from an unqualified one with the same
        // local name.
        return otherAttributes;
    }

}
