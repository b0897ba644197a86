package com.zallador.platform.management.configuration.common.types.commonuibinding;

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
 * Lookup values for a parameter (i.e. dynamic values)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"lookupValues", "any"})
@XmlRootElement(name = "lookupValues")
public class LookupValues {

    // Each lookupValue child becomes one entry, in document order, and other child elements go to
    // any. propOrder writes all lookupValue entries before the unmatched ones, so an interleaved
    // original order is not kept on output.
    @XmlElement(name = "lookupValue")
    protected List<LookupValue> lookupValues;

    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the lookupValues property.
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
     * @return
     *     The returned list
     */
    public List<LookupValue> getLookupValues() {
        // Created on first access so callers never see null; an empty list writes no lookupValue
        // elements.
        if (lookupValues == null) {
            lookupValues = new ArrayList<LookupValue>();
        }
        return this.lookupValues;
    }

    /**
     * Gets the value of the any property.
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
     * @return
     *     The returned list
     */
    public List<Element> getAny() {
        // Created lazily in the same way; added DOM elements are held by reference.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

}
