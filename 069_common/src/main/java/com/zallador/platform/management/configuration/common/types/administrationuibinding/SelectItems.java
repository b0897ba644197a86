package com.zallador.platform.management.configuration.common.types.administrationuibinding;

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
 * Holds selectItem elements, then selectList elements, then any unclaimed elements. propOrder
 * makes marshalling write every selectItem before any selectList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "selectItems", "selectLists", "any" })
@XmlRootElement(name = "selectItems")
public class SelectItems {

	@XmlElement(name = "selectItem")
	protected List<SelectItem> selectItems;
	@XmlElement(name = "selectList")
	protected List<SelectList> selectLists;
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
	 * Objects of the following type(s) are allowed in the list {@link SelectItem }
	 * 
	 * 
	 */
	public List<SelectItem> getSelectItems() {
		// Created on first access, so an absent selectItem and an empty list look the same to
		// callers.
		if (selectItems == null) {
			selectItems = new ArrayList<SelectItem>();
		}
		return this.selectItems;
	}

	// Lazily created and never null. This is the live list, and with no setter, callers add to it
	// directly.
	public List<SelectList> getSelectLists() {
		if (selectLists == null) {
			selectLists = new ArrayList<SelectList>();
		}
		return this.selectLists;
	}

	/**
	 * Holds any additional elements not bound to a named field.
	 * 
	 */
	public List<Element> getAny() {
		// Created on first access, so this never returns null.
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return this.any;
	}

}
