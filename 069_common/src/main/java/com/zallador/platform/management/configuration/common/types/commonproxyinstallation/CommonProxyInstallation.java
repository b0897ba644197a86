package com.zallador.platform.management.configuration.common.types.commonproxyinstallation;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Represents a common proxy installation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"installationName", "installationType"})
@XmlRootElement(name = "CommonProxyInstallation")
public class CommonProxyInstallation {

    // With field access JAXB reads and writes these fields directly, not through the getters and
    // setters, so logic added to an accessor is skipped during marshalling and unmarshalling.
    // Renaming a field means updating propOrder too, or creating the JAXBContext fails.
    @XmlElement(name = "InstallationName")
    protected String installationName;

    @XmlElement(name = "InstallationType")
    protected String installationType;

    // Collects any attribute on the element that no field binds, so unknown attributes are written
    // back after a read. It is created with the object, so the getter never returns null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the installationName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstallationName() {
        return installationName;
    }

    /**
     * Sets the value of the installationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstallationName(String value) {
        this.installationName = value;
    }

    /**
     * Gets the value of the installationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstallationType() {
        return installationType;
    }

    /**
     * Sets the value of the installationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstallationType(String value) {
        this.installationType = value;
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
        return otherAttributes;
    }

}
