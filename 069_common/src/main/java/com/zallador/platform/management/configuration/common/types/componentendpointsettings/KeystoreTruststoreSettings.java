package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * keystore/trustore definition
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "keystore",
    "truststore",
    "extendedProperties"
})
@XmlRootElement(name = "KeystoreTruststoreSettings")
public class KeystoreTruststoreSettings {

    // Each repeated Keystore element becomes one entry, in document order. Duplicate entries are
    // kept as they are.
    @XmlElement(name = "Keystore")
    protected List<Keystore> keystore;
    @XmlElement(name = "Truststore")
    protected List<Truststore> truststore;
    // This is a single optional element, null when absent. It is written after all Keystore and
    // Truststore elements.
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
        // The list is created lazily, so the getter never returns null. An empty list marshals to
        // no Keystore elements, the same as null. Callers change the content through this live
        // list, since there is no setter.
        if (keystore == null) {
            keystore = new ArrayList<>();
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
        // The same lazy rule applies as for keystores: never null, an empty list writes nothing,
        // and changes go through the returned list.
        if (truststore == null) {
            truststore = new ArrayList<>();
        }
        return this.truststore;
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

}
