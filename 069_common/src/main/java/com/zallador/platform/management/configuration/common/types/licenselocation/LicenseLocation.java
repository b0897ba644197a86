package com.zallador.platform.management.configuration.common.types.licenselocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * propOrder fixes the order of child elements when marshalling: Location, ExtendedProperties,
 * Type, then any unrecognised elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "location",
        "extendedProperties",
        "type",
        "any"
})
@XmlRootElement(name = "LicenseLocation")
public class LicenseLocation {

    // required only affects the schema. The setter accepts null, and nothing in this class
    // enforces a value.
    @XmlElement(name = "Location", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String location;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    @XmlElement(name = "Type", required = true)
    protected LicType type;
    // Child elements with no typed property are kept here as DOM elements, so they survive a
    // read-modify-write cycle.
    @XmlAnyElement
    protected List<Element> any;
    // Attributes with no typed property are kept by name. The map is created eagerly, so its
    // getter never returns null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<>();

    /**
     * Gets the value of the location property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     *
     * @return possible object is
     * {@link ExtendedProperties }
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     *
     * @param value allowed object is
     *              {@link ExtendedProperties }
     */
    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link LicType }
     */
    public LicType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link LicType }
     */
    public void setType(LicType value) {
        this.type = value;
    }

    /**
     * Gets the value of the any property.
     * <p>
     */
    public List<Element> getAny() {
        // The list is created on first access and returned live. There is no setter, so callers
        // add elements through the returned list.
        if (any == null) {
            any = new ArrayList<>();
        }
        return this.any;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
