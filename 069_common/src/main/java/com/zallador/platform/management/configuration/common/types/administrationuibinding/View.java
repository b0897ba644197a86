/*
 * Binds the XML element named view to a Java object through JAXB field access. A view holds at
 * most one of each of four submit and close action elements, plus any number of group and tabPanel
 * children and any unclaimed child elements. Of its attributes, only name is marked required, and
 * attributes that no field claims are kept in otherAttributes, keyed by qualified name.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The propOrder fixes the marshalled child order: the four action elements, then each group, each
 * tabPanel, and finally unclaimed elements. Field access means JAXB fills the fields without
 * calling the getters below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "popupSubmitAction", "popupCloseAction", "pageSubmitAction", "pageCloseAction",
		"groups", "tabPanel", "any" })
@XmlRootElement(name = "view")
public class View {

	protected PopupSubmitAction popupSubmitAction;
	protected PopupCloseAction popupCloseAction;
	protected PageSubmitAction pageSubmitAction;
	protected PageCloseAction pageCloseAction;
	@XmlElement(name = "group")
	protected List<Group> groups;
	// With no XmlElement annotation, this list takes the element name tabPanel from the field
	// name, with one entry for each repeated tabPanel child.
	protected List<TabPanel> tabPanel;
	@XmlAnyElement
	protected List<Element> any;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	// Boxed, so an absent entryPoint attribute stays null, which is distinct from an explicit
	// false.
	@XmlAttribute(name = "entryPoint")
	protected Boolean entryPoint;
	@XmlAttribute(name = "label")
	protected String label;
	@XmlAttribute(name = "popupWidth")
	protected String popupWidth;
	@XmlAttribute(name = "popupHeight")
	protected String popupHeight;
	@XmlAttribute(name = "instructionText")
	protected String instructionText;
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public PopupSubmitAction getPopupSubmitAction() {
		return popupSubmitAction;
	}

	public void setPopupSubmitAction(PopupSubmitAction value) {
		this.popupSubmitAction = value;
	}

	public PopupCloseAction getPopupCloseAction() {
		return popupCloseAction;
	}

	public void setPopupCloseAction(PopupCloseAction value) {
		this.popupCloseAction = value;
	}

	public PageSubmitAction getPageSubmitAction() {
		return pageSubmitAction;
	}

	public void setPageSubmitAction(PageSubmitAction value) {
		this.pageSubmitAction = value;
	}

	public PageCloseAction getPageCloseAction() {
		return pageCloseAction;
	}

	public void setPageCloseAction(PageCloseAction value) {
		this.pageCloseAction = value;
	}

	// The group and tab panel lists are created on first access and returned live. There are no
	// setters, so callers change them in place.
	public List<Group> getGroups() {
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		return this.groups;
	}

	public List<TabPanel> getTabPanel() {
		if (tabPanel == null) {
			tabPanel = new ArrayList<TabPanel>();
		}
		return this.tabPanel;
	}

	public List<Element> getAny() {
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return this.any;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	// Returns the Boolean as stored, so it may be null. if (view.isEntryPoint()) throws a
	// NullPointerException when the attribute was absent, while
	// Boolean.TRUE.equals(view.isEntryPoint()) treats null as false.
	public Boolean isEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(Boolean value) {
		this.entryPoint = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public String getPopupWidth() {
		return popupWidth;
	}

	public void setPopupWidth(String value) {
		this.popupWidth = value;
	}

	public String getPopupHeight() {
		return popupHeight;
	}

	public void setPopupHeight(String value) {
		this.popupHeight = value;
	}

	public String getInstructionText() {
		return instructionText;
	}

	public void setInstructionText(String value) {
		this.instructionText = value;
	}

	// Returns the map itself, so changes show up in the object and in later marshalling.
	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}

}
