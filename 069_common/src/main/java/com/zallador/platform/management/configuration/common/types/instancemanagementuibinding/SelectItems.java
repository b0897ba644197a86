package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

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
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "selectItems", "selectLists", "any" })
@XmlRootElement(name = "selectItems")
public class SelectItems {

	// propOrder writes every selectItem before every selectList, then the unmatched elements, so
	// interleaving in the input is lost on output. Field names are plural and element names
	// singular.
	@XmlElement(name = "selectItem")
	protected List<SelectItem> selectItems;
	@XmlElement(name = "selectList")
	protected List<SelectList> selectLists;
	// Unknown child elements are kept as DOM elements so they survive a round trip.
	@XmlAnyElement
	protected List<Element> any;

	/**
	 * Gets the value of the selectItems property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the selectItems property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSelectItems().add(newItem);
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
		// The list is created on first call and returned live; an empty list marshals to no
		// selectItem elements.
		if (selectItems == null) {
			selectItems = new ArrayList<SelectItem>();
		}
		return this.selectItems;
	}

	/**
	 * Gets the value of the selectLists property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the selectLists property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSelectLists().add(newItem);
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
		// Same lazy creation as getSelectItems; edits to the returned list are what get
		// marshalled.
		if (selectLists == null) {
			selectLists = new ArrayList<SelectList>();
		}
		return this.selectLists;
	}

	/**
	 * Gets the value of the any property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAny().add(newItem);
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
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return this.any;
	}

}
