package com.zallador.platform.management.configuration.common.configurationuibinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * <p>
 * Java class for anonymous complex type.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="lookupValue" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any namespace='##other' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "lookupValues",
    "any"
})
@XmlRootElement(name = "lookupValues")
public class LookupValues {

    // LookupValues maps the lookupValues element. The XML name is "lookupValue" (singular), and
    // the field reuses the plural root name of this class. The propOrder writes these values
    // before any foreign elements.
    @XmlElement(name = "lookupValue")
    protected List<LookupValue> lookupValues;
    // Extension elements after the values are kept as raw DOM Elements.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the lookupValues property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the lookupValues property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLookupValues().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LookupValue }
     *
     *
     */
    public List<LookupValue> getLookupValues() {
        // Lazy creation. An empty list writes a bare lookupValues element with no children.
        if (lookupValues == null) {
            lookupValues = new ArrayList<LookupValue>();
        }
        return this.lookupValues;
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
        // Lazy creation. The list is live and has no setter.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

}
