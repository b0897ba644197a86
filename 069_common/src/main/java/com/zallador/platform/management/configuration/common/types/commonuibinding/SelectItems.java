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
 * Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}selectItem" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}selectList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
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
    "selectItems",
    "selectLists",
    "any"
})
@XmlRootElement(name = "selectItems")
public class SelectItems {

    // Output follows propOrder: every selectItem element first, then every selectList element,
    // then leftovers. The names in propOrder are these field names and must change together with
    // them.
    @XmlElement(name = "selectItem")
    protected List<SelectItem> selectItems;
    @XmlElement(name = "selectList")
    protected List<SelectList> selectLists;
    // Unknown child elements are kept as DOM Elements and written after the named ones, so they
    // survive a round trip.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the selectItems property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the selectItems property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSelectItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SelectItem }
     * 
     * 
     */
    public List<SelectItem> getSelectItems() {
        // Created on the first call. A null field and an empty list both marshal to no selectItem
        // elements, so absent and empty cannot be told apart after a round trip.
        if (selectItems == null) {
            selectItems = new ArrayList<SelectItem>();
        }
        return this.selectItems;
    }

    /**
     * Gets the value of the selectLists property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the selectLists property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSelectLists().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SelectList }
     * 
     * 
     */
    public List<SelectList> getSelectLists() {
        // Same lazy creation. Entries are written after all selectItem entries, whatever order
        // they were added in relative to those.
        if (selectLists == null) {
            selectLists = new ArrayList<SelectList>();
        }
        return this.selectLists;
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
        // Same lazy creation. Entries are written back unchanged, after the named elements.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

}
