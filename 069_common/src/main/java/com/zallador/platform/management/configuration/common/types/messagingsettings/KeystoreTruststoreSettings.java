package com.zallador.platform.management.configuration.common.types.messagingsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element ref="{}Keystore" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}Truststore" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ExtendedProperties" minOccurs="0"/>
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

    // Holds every Keystore element in document order. The field stays null until the getter is
    // first called, even after reading a document with no Keystore elements.
    @XmlElement(name = "Keystore")
    protected List<Keystore> keystore;
    // On marshal all Truststore elements follow all Keystore elements, because propOrder fixes
    // that sequence.
    @XmlElement(name = "Truststore")
    protected List<Truststore> truststore;
    // A single optional block. Null means the element is left out of the output.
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
        // Creates the list on first use so callers can add to it, and never returns null. An empty
        // list marshals to no Keystore elements.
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
        // Uses the same lazy creation as the keystore list. Replacing a null field with an empty
        // list here does not change the marshalled output.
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
        this.extendedProperties = value;
    }

}
