package com.zallador.platform.management.configuration.common.types.keystore;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Settings for Keystore/Truststore Manager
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
 *         &lt;element name="Keystore" type="{}Keystore" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Truststore" type="{}Truststore" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="ExtendedProperties" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "keystore",
    "truststore",
    "extendedProperties"
})
@XmlRootElement(name = "KeystoreTruststoreSettings")
public class KeystoreTruststoreSettings {

    // Keystore entries are always written before all Truststore entries, as propOrder fixes.
    // Interleaving in the list is not possible.
    @XmlElement(name = "Keystore")
    protected List<Keystore> keystore;
    // Truststore elements follow every Keystore element, in list order.
    @XmlElement(name = "Truststore")
    protected List<Truststore> truststore;
    // ExtendedProperties has no content. Null omits it, and any instance writes an empty element.
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;

    /**
     * Gets the value of the keystore property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keystore property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeystore().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Keystore }
     * 
     * 
     */
    public List<Keystore> getKeystore() {
        // The list is created on first access. A null field and an empty list both produce no
        // Keystore elements.
        if (keystore == null) {
            keystore = new ArrayList<Keystore>();
        }
        return this.keystore;
    }

    /**
     * Gets the value of the truststore property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the truststore property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTruststore().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Truststore }
     * 
     * 
     */
    public List<Truststore> getTruststore() {
        // The list is created lazily, like getKeystore. This returns the live list.
        if (truststore == null) {
            truststore = new ArrayList<Truststore>();
        }
        return this.truststore;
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
        // Null removes the ExtendedProperties element.
        this.extendedProperties = value;
    }

}
