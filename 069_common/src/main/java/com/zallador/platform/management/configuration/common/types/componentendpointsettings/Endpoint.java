package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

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
 * the definition of a component endpoint
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "transport",
    "auth",
    "encryption",
    "extendedProperties",
    "any"
})
@XmlRootElement(name = "Endpoint")
public class Endpoint {

    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Transport")
    protected Transport transport;
    @XmlElement(name = "Auth")
    protected Auth auth;
    @XmlElement(name = "Encryption")
    protected Encryption encryption;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // This catches any child element not matched by the named properties above. The elements are
    // held as DOM nodes, so unknown content survives an unmarshal and marshal round trip. It must
    // stay last in propOrder.
    @XmlAnyElement
    protected List<Element> any;
    // JAXB does not enforce required=true when unmarshalling without schema validation, so
    // getAlias can still return null.
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    // This collects every attribute other than alias. It is created eagerly, so getOtherAttributes
    // never returns null, and entries put into it are marshalled as attributes.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<>();

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the transport property.
     * 
     * @return possible object is
     *     {@link Transport }
     *     
     */
    public Transport getTransport() {
        return transport;
    }

    /**
     * Sets the value of the transport property.
     * 
     * @param value allowed object is
     *     {@link Transport }
     *     
     */
    public void setTransport(Transport value) {
        this.transport = value;
    }

    /**
     * Gets the value of the auth property.
     * 
     * @return possible object is
     *     {@link Auth }
     *     
     */
    public Auth getAuth() {
        return auth;
    }

    /**
     * Sets the value of the auth property.
     * 
     * @param value allowed object is
     *     {@link Auth }
     *     
     */
    public void setAuth(Auth value) {
        this.auth = value;
    }

    /**
     * Gets the value of the encryption property.
     * 
     * @return possible object is
     *     {@link Encryption }
     *     
     */
    public Encryption getEncryption() {
        return encryption;
    }

    /**
     * Sets the value of the encryption property.
     * 
     * @param value allowed object is
     *     {@link Encryption }
     *     
     */
    public void setEncryption(Encryption value) {
        this.encryption = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     * 
     * @return possible object is
     *     {@link ExtendedProperties }
     *     
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     * 
     * @param value allowed object is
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
        // The list is created on first access, so the getter never returns null. A null field and
        // an empty list both marshal to no extra elements.
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    /**
     * Gets the value of the alias property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value allowed object is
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
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        // This returns the live map, not a copy. Changes made through it appear in the next
        // marshal.
        return otherAttributes;
    }

}
