package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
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
@XmlType(name = "", propOrder = { "groupDefs", "views", "any" })
@XmlRootElement(name = "uiBinding")
public class UiBinding {

	// Per propOrder, every groupDef is written before every view, and the extra element comes
	// last.
	@XmlElement(name = "groupDef")
	protected List<GroupDef> groupDefs;
	@XmlElement(name = "view")
	protected List<View> views;
	// Unlike the other classes, this is a single Element and not a list, so it holds at most one
	// unmatched child element. It is null when there is none.
	@XmlAnyElement
	protected Element any;
	// debugMode is raw attribute text and is not parsed as a boolean here.
	@XmlAttribute(name = "debugMode")
	protected String debugMode;

	/**
	 * Gets the value of the groupDefs property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the groupDefs property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGroupDefs().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link GroupDef }
	 * 
	 * 
	 */
	public List<GroupDef> getGroupDefs() {
		// The list is created on first access and returned live. An empty list marshals to no
		// groupDef elements.
		if (groupDefs == null) {
			groupDefs = new ArrayList<GroupDef>();
		}
		return this.groupDefs;
	}

	/**
	 * Gets the value of the views property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the views property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getViews().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link View }
	 * 
	 * 
	 */
	public List<View> getViews() {
		if (views == null) {
			views = new ArrayList<View>();
		}
		return this.views;
	}

	/**
	 * Gets the value of the any property.
	 * 
	 * @return possible object is {@link Element }
	 * 
	 */
	public Element getAny() {
		return any;
	}

	/**
	 * Sets the value of the any property.
	 * 
	 * @param value
	 *            allowed object is {@link Element }
	 * 
	 */
	public void setAny(Element value) {
		this.any = value;
	}

	/**
	 * Gets the value of the debugMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDebugMode() {
		return debugMode;
	}

	/**
	 * Sets the value of the debugMode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDebugMode(String value) {
		this.debugMode = value;
	}

}
