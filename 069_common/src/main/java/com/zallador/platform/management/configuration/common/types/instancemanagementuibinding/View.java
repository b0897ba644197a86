package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "wizardSubmitAction", "groups", "tabPanel" })
@XmlRootElement(name = "view")
public class View {

	// wizardSubmitAction and tabPanel have no XmlElement, so their element names come from the
	// field names, and renaming these fields changes the XML. Output order is the
	// wizardSubmitAction, every group, then every tabPanel.
	protected WizardSubmitAction wizardSubmitAction;
	@XmlElement(name = "group")
	protected List<Group> groups;
	protected List<TabPanel> tabPanel;
	// name is flagged required, but without schema validation an absent attribute still leaves it
	// null.
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "entryPoint")
	protected String entryPoint;
	// summaryView and fixRepositorySelection are Boolean wrappers, null when absent. Their is
	// getters return Boolean, so testing them directly in a condition throws NullPointerException
	// when the attribute is missing.
	@XmlAttribute(name = "summaryView")
	protected Boolean summaryView;
	@XmlAttribute(name = "fixRepositorySelection")
	protected Boolean fixRepositorySelection;
	@XmlAttribute(name = "instructionText")
	protected String instructionText;
	@XmlAttribute(name = "label")
	protected String label;
	// Holds attributes with no matching field, keyed by QName. It is created at construction and
	// never reassigned, so it is never null.
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Gets the value of the wizardSubmitAction property.
	 * 
	 * @return possible object is {@link WizardSubmitAction }
	 * 
	 */
	public WizardSubmitAction getWizardSubmitAction() {
		return wizardSubmitAction;
	}

	/**
	 * Sets the value of the wizardSubmitAction property.
	 * 
	 * @param value
	 *            allowed object is {@link WizardSubmitAction }
	 * 
	 */
	public void setWizardSubmitAction(WizardSubmitAction value) {
		this.wizardSubmitAction = value;
	}

	/**
	 * Gets the value of the groups property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the groups property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGroups().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Group }
	 * 
	 * 
	 */
	public List<Group> getGroups() {
		// The list is created on first access and returned live; an empty list marshals to no
		// group elements.
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		return this.groups;
	}

	/**
	 * Gets the value of the tabPanel property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the tabPanel property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTabPanel().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TabPanel }
	 * 
	 * 
	 */
	public List<TabPanel> getTabPanel() {
		if (tabPanel == null) {
			tabPanel = new ArrayList<TabPanel>();
		}
		return this.tabPanel;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the entryPoint property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEntryPoint() {
		return entryPoint;
	}

	/**
	 * Sets the value of the entryPoint property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEntryPoint(String value) {
		this.entryPoint = value;
	}

	/**
	 * Gets the value of the summaryView property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSummaryView() {
		return summaryView;
	}

	/**
	 * Sets the value of the summaryView property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setSummaryView(Boolean value) {
		this.summaryView = value;
	}

	/**
	 * Gets the value of the fixRepositorySelection property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFixRepositorySelection() {
		return fixRepositorySelection;
	}

	/**
	 * Sets the value of the fixRepositorySelection property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setFixRepositorySelection(Boolean value) {
		this.fixRepositorySelection = value;
	}

	/**
	 * Gets the value of the instructionText property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInstructionText() {
		return instructionText;
	}

	/**
	 * Sets the value of the instructionText property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInstructionText(String value) {
		this.instructionText = value;
	}

	/**
	 * Gets the value of the label property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the value of the label property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Gets a map that contains attributes that aren't bound to any typed
	 * property on this class.
	 * 
	 * <p>
	 * the map is keyed by the name of the attribute and the value is the string
	 * value of the attribute.
	 * 
	 * the map returned by this method is live, and you can add new attribute by
	 * updating the map directly. Because of this design, there's no setter.
	 * 
	 * 
	 * @return always non-null
	 */
	public Map<QName, String> getOtherAttributes() {
		// Returns the live map, so entries added here are written as extra attributes on marshal.
		return otherAttributes;
	}

}
