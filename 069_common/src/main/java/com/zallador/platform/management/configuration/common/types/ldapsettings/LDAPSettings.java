package com.zallador.platform.management.configuration.common.types.ldapsettings;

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
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * 
 *         This is the top level of the XML configuration document.
 *       
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Domain" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="URL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" minOccurs="0"/>
 *         &lt;element name="PrincipalDn" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ConnectionTimeout" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="OperationTimeout" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="PoolMinSize" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="PoolMaxSize" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="CacheSize" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="CacheExpiration" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="TruststoreDefinition" type="{}Truststore" minOccurs="0"/>
 *         &lt;element name="KeystoreDefinition" type="{}Keystore" minOccurs="0"/>
 *         &lt;element name="DnConstructionType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DnPrefix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DnSuffix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="UserIdAttribute" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="UserRootDn" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="UserObjectClass" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="UserFilter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="UserEmailAttribute" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GroupIdAttribute" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GroupRootDn" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GroupObjectClass" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GroupFilter" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MembershipAttribute" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MembershipType" type="{http://www.w3.org/2001/XMLSchema}string" default="GROUP" minOccurs="0"/>
 *         &lt;element name="DefaultGroup" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ResolveNestedGroups" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" minOccurs="0"/>
 *         &lt;element name="ExtendedProperties" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="alias" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "domain",
    "url",
    "description",
    "enabled",
    "principalDn",
    "password",
    "connectionTimeout",
    "operationTimeout",
    "poolMinSize",
    "poolMaxSize",
    "cacheSize",
    "cacheExpiration",
    "truststoreDefinition",
    "keystoreDefinition",
    "dnConstructionType",
    "dnPrefix",
    "dnSuffix",
    "userIdAttribute",
    "userRootDn",
    "userObjectClass",
    "userFilter",
    "userEmailAttribute",
    "groupIdAttribute",
    "groupRootDn",
    "groupObjectClass",
    "groupFilter",
    "membershipAttribute",
    "membershipType",
    "defaultGroup",
    "resolveNestedGroups",
    "extendedProperties",
    "any"
})
@XmlRootElement(name = "LDAPSettings")
public class LDAPSettings {

    // The field order must match propOrder and the schema sequence. Moving a field without
    // updating propOrder breaks the binding of the type.
    @XmlElement(name = "Domain")
    protected String domain;
    // URL is the only required element. Without a schema on the unmarshaller, a document missing
    // URL still unmarshals, with url null.
    @XmlElement(name = "URL", required = true)
    protected String url;
    @XmlElement(name = "Description")
    protected String description;
    // defaultValue applies only to an element that is present but empty. For example, <Enabled/>
    // gives true, while a missing Enabled element leaves this null.
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    @XmlElement(name = "PrincipalDn")
    protected String principalDn;
    // The password is held and marshalled as plain element text.
    @XmlElement(name = "Password")
    protected String password;
    // The schema allows only non-negative values, but the setter accepts any BigInteger, including
    // negatives. No unit is stated.
    @XmlElement(name = "ConnectionTimeout")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger connectionTimeout;
    @XmlElement(name = "OperationTimeout")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger operationTimeout;
    // Nothing here checks that poolMinSize is at most poolMaxSize.
    @XmlElement(name = "PoolMinSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger poolMinSize;
    // This is independent of poolMinSize. Null means the element was absent.
    @XmlElement(name = "PoolMaxSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger poolMaxSize;
    // Null means the element was absent, which is not the same as zero.
    @XmlElement(name = "CacheSize")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger cacheSize;
    @XmlElement(name = "CacheExpiration")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger cacheExpiration;
    // The type is this package's Truststore. It is written under the element name
    // TruststoreDefinition.
    @XmlElement(name = "TruststoreDefinition")
    protected Truststore truststoreDefinition;
    // The type is this package's Keystore. It is written under the element name
    // KeystoreDefinition.
    @XmlElement(name = "KeystoreDefinition")
    protected Keystore keystoreDefinition;
    // Free text; no set of allowed values is enforced here.
    @XmlElement(name = "DnConstructionType")
    protected String dnConstructionType;
    @XmlElement(name = "DnPrefix")
    protected String dnPrefix;
    @XmlElement(name = "DnSuffix")
    protected String dnSuffix;
    @XmlElement(name = "UserIdAttribute")
    protected String userIdAttribute;
    @XmlElement(name = "UserRootDn")
    protected String userRootDn;
    @XmlElement(name = "UserObjectClass")
    protected String userObjectClass;
    @XmlElement(name = "UserFilter")
    protected String userFilter;
    @XmlElement(name = "UserEmailAttribute")
    protected String userEmailAttribute;
    @XmlElement(name = "GroupIdAttribute")
    protected String groupIdAttribute;
    @XmlElement(name = "GroupRootDn")
    protected String groupRootDn;
    @XmlElement(name = "GroupObjectClass")
    protected String groupObjectClass;
    @XmlElement(name = "GroupFilter")
    protected String groupFilter;
    @XmlElement(name = "MembershipAttribute")
    protected String membershipAttribute;
    // The empty-element rule is the same as for Enabled: <MembershipType/> gives "GROUP", while an
    // absent element leaves null.
    @XmlElement(name = "MembershipType", defaultValue = "GROUP")
    protected String membershipType;
    @XmlElement(name = "DefaultGroup")
    protected String defaultGroup;
    // The type is a non-negative integer, not a boolean.
    @XmlElement(name = "ResolveNestedGroups")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger resolveNestedGroups;
    // This element is empty. Null omits it, and any instance writes it empty.
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // Elements after ExtendedProperties that match no field are kept here as DOM Elements and
    // written back in order. This keeps unknown content through a read and write cycle.
    @XmlAnyElement
    protected List<Element> any;
    // This alias is a plain string attribute. Unlike Key.alias, its whitespace is not collapsed.
    @XmlAttribute(name = "alias")
    protected String alias;
    // This map is created eagerly and is never null. It holds every attribute other than alias,
    // keyed by QName, and its entries are written back on marshal.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the domain property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getURL() {
        // The accessor names follow the element name URL, not the field name.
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
    public void setURL(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        // This returns a Boolean that is null when Enabled is absent. Unboxing it straight into a
        // boolean throws NullPointerException.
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
        // Null omits the element; it does not restore the default of true.
        this.enabled = value;
    }

    /**
     * Gets the value of the principalDn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrincipalDn() {
        return principalDn;
    }

    /**
     * Sets the value of the principalDn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrincipalDn(String value) {
        this.principalDn = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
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
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the connectionTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getConnectionTimeout() {
        // Null means the element was absent.
        return connectionTimeout;
    }

    /**
     * Sets the value of the connectionTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setConnectionTimeout(BigInteger value) {
        this.connectionTimeout = value;
    }

    /**
     * Gets the value of the operationTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getOperationTimeout() {
        return operationTimeout;
    }

    /**
     * Sets the value of the operationTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setOperationTimeout(BigInteger value) {
        this.operationTimeout = value;
    }

    /**
     * Gets the value of the poolMinSize property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPoolMinSize() {
        return poolMinSize;
    }

    /**
     * Sets the value of the poolMinSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPoolMinSize(BigInteger value) {
        // Any value is accepted, including one larger than poolMaxSize.
        this.poolMinSize = value;
    }

    /**
     * Gets the value of the poolMaxSize property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPoolMaxSize() {
        return poolMaxSize;
    }

    /**
     * Sets the value of the poolMaxSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPoolMaxSize(BigInteger value) {
        this.poolMaxSize = value;
    }

    /**
     * Gets the value of the cacheSize property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCacheSize() {
        return cacheSize;
    }

    /**
     * Sets the value of the cacheSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCacheSize(BigInteger value) {
        this.cacheSize = value;
    }

    /**
     * Gets the value of the cacheExpiration property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCacheExpiration() {
        return cacheExpiration;
    }

    /**
     * Sets the value of the cacheExpiration property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCacheExpiration(BigInteger value) {
        this.cacheExpiration = value;
    }

    /**
     * Gets the value of the truststoreDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link Truststore }
     *     
     */
    public Truststore getTruststoreDefinition() {
        return truststoreDefinition;
    }

    /**
     * Sets the value of the truststoreDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link Truststore }
     *     
     */
    public void setTruststoreDefinition(Truststore value) {
        this.truststoreDefinition = value;
    }

    /**
     * Gets the value of the keystoreDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link Keystore }
     *     
     */
    public Keystore getKeystoreDefinition() {
        return keystoreDefinition;
    }

    /**
     * Sets the value of the keystoreDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link Keystore }
     *     
     */
    public void setKeystoreDefinition(Keystore value) {
        this.keystoreDefinition = value;
    }

    /**
     * Gets the value of the dnConstructionType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDnConstructionType() {
        return dnConstructionType;
    }

    /**
     * Sets the value of the dnConstructionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDnConstructionType(String value) {
        this.dnConstructionType = value;
    }

    /**
     * Gets the value of the dnPrefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDnPrefix() {
        return dnPrefix;
    }

    /**
     * Sets the value of the dnPrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDnPrefix(String value) {
        this.dnPrefix = value;
    }

    /**
     * Gets the value of the dnSuffix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDnSuffix() {
        return dnSuffix;
    }

    /**
     * Sets the value of the dnSuffix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDnSuffix(String value) {
        this.dnSuffix = value;
    }

    /**
     * Gets the value of the userIdAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserIdAttribute() {
        return userIdAttribute;
    }

    /**
     * Sets the value of the userIdAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserIdAttribute(String value) {
        this.userIdAttribute = value;
    }

    /**
     * Gets the value of the userRootDn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserRootDn() {
        return userRootDn;
    }

    /**
     * Sets the value of the userRootDn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserRootDn(String value) {
        this.userRootDn = value;
    }

    /**
     * Gets the value of the userObjectClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserObjectClass() {
        return userObjectClass;
    }

    /**
     * Sets the value of the userObjectClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserObjectClass(String value) {
        this.userObjectClass = value;
    }

    /**
     * Gets the value of the userFilter property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserFilter() {
        return userFilter;
    }

    /**
     * Sets the value of the userFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserFilter(String value) {
        this.userFilter = value;
    }

    /**
     * Gets the value of the userEmailAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserEmailAttribute() {
        return userEmailAttribute;
    }

    /**
     * Sets the value of the userEmailAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserEmailAttribute(String value) {
        this.userEmailAttribute = value;
    }

    /**
     * Gets the value of the groupIdAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupIdAttribute() {
        return groupIdAttribute;
    }

    /**
     * Sets the value of the groupIdAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupIdAttribute(String value) {
        this.groupIdAttribute = value;
    }

    /**
     * Gets the value of the groupRootDn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupRootDn() {
        return groupRootDn;
    }

    /**
     * Sets the value of the groupRootDn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupRootDn(String value) {
        this.groupRootDn = value;
    }

    /**
     * Gets the value of the groupObjectClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupObjectClass() {
        return groupObjectClass;
    }

    /**
     * Sets the value of the groupObjectClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupObjectClass(String value) {
        this.groupObjectClass = value;
    }

    /**
     * Gets the value of the groupFilter property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupFilter() {
        return groupFilter;
    }

    /**
     * Sets the value of the groupFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupFilter(String value) {
        this.groupFilter = value;
    }

    /**
     * Gets the value of the membershipAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMembershipAttribute() {
        return membershipAttribute;
    }

    /**
     * Sets the value of the membershipAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMembershipAttribute(String value) {
        this.membershipAttribute = value;
    }

    /**
     * Gets the value of the membershipType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMembershipType() {
        // Returns null when the element is absent, not "GROUP".
        return membershipType;
    }

    /**
     * Sets the value of the membershipType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMembershipType(String value) {
        this.membershipType = value;
    }

    /**
     * Gets the value of the defaultGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultGroup() {
        return defaultGroup;
    }

    /**
     * Sets the value of the defaultGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultGroup(String value) {
        this.defaultGroup = value;
    }

    /**
     * Gets the value of the resolveNestedGroups property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getResolveNestedGroups() {
        // Null means the element was absent; zero is a distinct value.
        return resolveNestedGroups;
    }

    /**
     * Sets the value of the resolveNestedGroups property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setResolveNestedGroups(BigInteger value) {
        this.resolveNestedGroups = value;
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
     * 
     * 
     */
    public List<Element> getAny() {
        // The list is created on first access. Elements added here must be DOM Elements and are
        // written after ExtendedProperties.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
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
        // This returns the live map. Adding an entry adds an attribute on the next marshal.
        return otherAttributes;
    }

}
