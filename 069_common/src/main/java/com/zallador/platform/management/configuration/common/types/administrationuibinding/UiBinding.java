package com.zallador.platform.management.configuration.common.types.administrationuibinding;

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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "groupDefs", "views", "any" })
@XmlRootElement(name = "uiBinding")
public class UiBinding {

	@XmlElement(name = "groupDef")
	protected List<GroupDef> groupDefs;
	@XmlElement(name = "view")
	protected List<View> views;
	// A single Element rather than a list as in the other classes, so this class keeps only one
	// unclaimed child element.
	@XmlAnyElement
	protected Element any;
	// Kept as a raw string, and nothing here interprets it as a boolean.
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
	 * Objects of the following type(s) are allowed in the list {@link GroupDef }
	 * 
	 * 
	 */
	public List<GroupDef> getGroupDefs() {
		if (groupDefs == null) {
			groupDefs = new ArrayList<GroupDef>();
		}
		return this.groupDefs;
	}

	/**
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link View }
	 * 
	 * 
	 */
	public List<View> getViews() {
		// Lazily created and never null. This is the live list, and with no setter, callers add
		// views to it directly.
		if (views == null) {
			views = new ArrayList<View>();
		}
		return this.views;
	}

	/**
	 * Gets the additional element not bound to a named field.
	 * 
	 * @return possible object is {@link Element }
	 * 
	 */
	public Element getAny() {
		return any;
	}

	/**
	 * Sets the additional element not bound to a named field.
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
