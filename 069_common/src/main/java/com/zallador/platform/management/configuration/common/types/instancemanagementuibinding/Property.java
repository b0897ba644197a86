package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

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
 * <p>
 * Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "createAction", "deleteAction", "editActions", "selectItems", "any" })
@XmlRootElement(name = "property")
public class Property {

	// Fields are bound directly because of field access, so JAXB fills them without calling the
	// setters or the lazy list getters below. Child elements are written in propOrder sequence:
	// createAction, deleteAction, every editAction, selectItems, then the unmatched elements. Any
	// other order in the input is not kept on output.
	protected CreateAction createAction;
	protected DeleteAction deleteAction;
	// The XML element is named editAction, singular, while propOrder names the Java field
	// editActions. Renaming either side means updating the other to match.
	@XmlElement(name = "editAction")
	protected List<EditAction> editActions;
	protected SelectItems selectItems;
	// Child elements that match no other field are kept here as DOM elements, so they survive a
	// read and write round trip instead of being dropped.
	@XmlAnyElement
	protected List<Element> any;
	// Every attribute field is null when its attribute is missing from the XML, and JAXB writes no
	// attribute for a null field.
	@XmlAttribute(name = "value")
	protected String value;
	@XmlAttribute(name = "method")
	protected String method;
	@XmlAttribute(name = "url")
	protected String url;
	@XmlAttribute(name = "dataSource")
	protected String dataSource;
	@XmlAttribute(name = "navigateTo")
	protected String navigateTo;
	@XmlAttribute(name = "navigationMechanism")
	protected String navigationMechanism;
	@XmlAttribute(name = "params")
	protected String params;
	@XmlAttribute(name = "outputMessage")
	protected String outputMessage;
	@XmlAttribute(name = "outputTitle")
	protected String outputTitle;
	@XmlAttribute(name = "width")
	protected String width;
	@XmlAttribute(name = "layout")
	protected String layout;
	@XmlAttribute(name = "valueFormat")
	protected String valueFormat;
	@XmlAttribute(name = "name")
	protected String name;
	// Only label and type are flagged required. The flag shapes a generated schema, but
	// unmarshalling without a schema set still leaves them null when absent, so callers cannot
	// count on a value.
	@XmlAttribute(name = "label", required = true)
	protected String label;
	@XmlAttribute(name = "description")
	protected String description;
	@XmlAttribute(name = "confirmValueControlName")
	protected String confirmValueControlName;
	// The enum-typed attributes accept only the exact spellings carried by each enum, case
	// included.
	@XmlAttribute(name = "visible")
	protected VisibilityType visible;
	@XmlAttribute(name = "visibleCondition")
	protected String visibleCondition;
	@XmlAttribute(name = "enabled")
	protected EnabledType enabled;
	@XmlAttribute(name = "enabledCondition")
	protected String enabledCondition;
	// This field is named required but holds a RequiredType. It is unrelated to the required flag
	// on the label and type annotations.
	@XmlAttribute(name = "required")
	protected RequiredType required;
	@XmlAttribute(name = "validationErrorMessage")
	protected String validationErrorMessage;
	@XmlAttribute(name = "type", required = true)
	protected PropertyType type;
	@XmlAttribute(name = "typeAhead")
	protected String typeAhead;
	// fileUploadEnabled, xmlPrettyPrint, enabledHandling, labelOnly, requiresAutoRefresh and
	// typeAhead are kept as raw strings, not booleans. Any parsing or comparison is left to
	// whoever reads this object.
	@XmlAttribute(name = "fileUploadEnabled")
	protected String fileUploadEnabled;
	@XmlAttribute(name = "xmlPrettyPrint")
	protected String xmlPrettyPrint;
	@XmlAttribute(name = "enabledHandling")
	protected String enabledHandling;
	@XmlAttribute(name = "labelOnly")
	protected String labelOnly;
	@XmlAttribute(name = "requiresAutoRefresh")
	protected String requiresAutoRefresh;
	// Integer rather than int, so a missing attribute stays null and unboxing without a null check
	// throws NullPointerException. Nothing here checks ranges or that minLength is at most
	// maxLength.
	@XmlAttribute(name = "autoRefreshInterval")
	protected Integer autoRefreshInterval;
	@XmlAttribute(name = "order")
	protected Integer order;
	@XmlAttribute(name = "minLength")
	protected Integer minLength;
	@XmlAttribute(name = "maxLength")
	protected Integer maxLength;
	// Stored as the attribute text only; it is neither compiled nor checked here.
	@XmlAttribute(name = "regExp")
	protected String regExp;
	@XmlAttribute(name = "cssClass")
	protected String cssClass;
	@XmlAttribute(name = "defaultValue")
	protected String defaultValue;
	// Holds attributes with no matching field, keyed by qualified name. It is created at
	// construction and never reassigned, so it is never null.
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Gets the value of the createAction property.
	 * 
	 * @return possible object is {@link CreateAction }
	 * 
	 */
	public CreateAction getCreateAction() {
		// Returns null when no createAction child was read. No default object is created, unlike
		// the list getters.
		return createAction;
	}

	/**
	 * Sets the value of the createAction property.
	 * 
	 * @param value
	 *            allowed object is {@link CreateAction }
	 * 
	 */
	public void setCreateAction(CreateAction value) {
		this.createAction = value;
	}

	/**
	 * Gets the value of the deleteAction property.
	 * 
	 * @return possible object is {@link DeleteAction }
	 * 
	 */
	public DeleteAction getDeleteAction() {
		return deleteAction;
	}

	/**
	 * Sets the value of the deleteAction property.
	 * 
	 * @param value
	 *            allowed object is {@link DeleteAction }
	 * 
	 */
	public void setDeleteAction(DeleteAction value) {
		this.deleteAction = value;
	}

	/**
	 * Gets the value of the editActions property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the editActions property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getEditActions().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EditAction }
	 * 
	 * 
	 */
	public List<EditAction> getEditActions() {
		// The list is created on first access so callers can add to it. An empty list and a list
		// never created both marshal to no editAction elements.
		if (editActions == null) {
			editActions = new ArrayList<EditAction>();
		}
		return this.editActions;
	}

	/**
	 * Gets the value of the selectItems property.
	 * 
	 * @return possible object is {@link SelectItems }
	 * 
	 */
	public SelectItems getSelectItems() {
		return selectItems;
	}

	/**
	 * Sets the value of the selectItems property.
	 * 
	 * @param value
	 *            allowed object is {@link SelectItems }
	 * 
	 */
	public void setSelectItems(SelectItems value) {
		this.selectItems = value;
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
		// Same lazy creation as editActions. The returned list is the field itself, so edits
		// change what gets marshalled.
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return this.any;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		// Every setter names its parameter value; the this qualifier keeps it apart from the field
		// also called value.
		this.value = value;
	}

	/**
	 * Gets the value of the method property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the value of the method property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMethod(String value) {
		this.method = value;
	}

	/**
	 * Gets the value of the url property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the value of the url property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUrl(String value) {
		this.url = value;
	}

	/**
	 * Gets the value of the dataSource property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the value of the dataSource property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDataSource(String value) {
		this.dataSource = value;
	}

	/**
	 * Gets the value of the navigateTo property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * Sets the value of the navigateTo property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNavigateTo(String value) {
		this.navigateTo = value;
	}

	/**
	 * Gets the value of the navigationMechanism property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNavigationMechanism() {
		return navigationMechanism;
	}

	/**
	 * Sets the value of the navigationMechanism property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNavigationMechanism(String value) {
		this.navigationMechanism = value;
	}

	/**
	 * Gets the value of the params property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParams() {
		return params;
	}

	/**
	 * Sets the value of the params property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParams(String value) {
		this.params = value;
	}

	/**
	 * Gets the value of the outputMessage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOutputMessage() {
		return outputMessage;
	}

	/**
	 * Sets the value of the outputMessage property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOutputMessage(String value) {
		this.outputMessage = value;
	}

	/**
	 * Gets the value of the outputTitle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOutputTitle() {
		return outputTitle;
	}

	/**
	 * Sets the value of the outputTitle property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOutputTitle(String value) {
		this.outputTitle = value;
	}

	/**
	 * Gets the value of the width property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setWidth(String value) {
		this.width = value;
	}

	/**
	 * Gets the value of the layout property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * Sets the value of the layout property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLayout(String value) {
		this.layout = value;
	}

	/**
	 * Gets the value of the valueFormat property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValueFormat() {
		return valueFormat;
	}

	/**
	 * Sets the value of the valueFormat property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValueFormat(String value) {
		this.valueFormat = value;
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
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the confirmValueControlName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConfirmValueControlName() {
		return confirmValueControlName;
	}

	/**
	 * Sets the value of the confirmValueControlName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConfirmValueControlName(String value) {
		this.confirmValueControlName = value;
	}

	/**
	 * Gets the value of the visible property.
	 * 
	 * @return possible object is {@link VisibilityType }
	 * 
	 */
	public VisibilityType getVisible() {
		return visible;
	}

	/**
	 * Sets the value of the visible property.
	 * 
	 * @param value
	 *            allowed object is {@link VisibilityType }
	 * 
	 */
	public void setVisible(VisibilityType value) {
		this.visible = value;
	}

	/**
	 * Gets the value of the visibleCondition property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVisibleCondition() {
		return visibleCondition;
	}

	/**
	 * Sets the value of the visibleCondition property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVisibleCondition(String value) {
		this.visibleCondition = value;
	}

	/**
	 * Gets the value of the enabled property.
	 * 
	 * @return possible object is {@link EnabledType }
	 * 
	 */
	public EnabledType getEnabled() {
		return enabled;
	}

	/**
	 * Sets the value of the enabled property.
	 * 
	 * @param value
	 *            allowed object is {@link EnabledType }
	 * 
	 */
	public void setEnabled(EnabledType value) {
		this.enabled = value;
	}

	/**
	 * Gets the value of the enabledCondition property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEnabledCondition() {
		return enabledCondition;
	}

	/**
	 * Sets the value of the enabledCondition property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEnabledCondition(String value) {
		this.enabledCondition = value;
	}

	/**
	 * Gets the value of the required property.
	 * 
	 * @return possible object is {@link RequiredType }
	 * 
	 */
	public RequiredType getRequired() {
		return required;
	}

	/**
	 * Sets the value of the required property.
	 * 
	 * @param value
	 *            allowed object is {@link RequiredType }
	 * 
	 */
	public void setRequired(RequiredType value) {
		this.required = value;
	}

	/**
	 * Gets the value of the validationErrorMessage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValidationErrorMessage() {
		return validationErrorMessage;
	}

	/**
	 * Sets the value of the validationErrorMessage property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValidationErrorMessage(String value) {
		this.validationErrorMessage = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link PropertyType }
	 * 
	 */
	public PropertyType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link PropertyType }
	 * 
	 */
	public void setType(PropertyType value) {
		this.type = value;
	}

	/**
	 * Gets the value of the typeAhead property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTypeAhead() {
		return typeAhead;
	}

	/**
	 * Sets the value of the typeAhead property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTypeAhead(String value) {
		this.typeAhead = value;
	}

	/**
	 * Gets the value of the fileUploadEnabled property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileUploadEnabled() {
		return fileUploadEnabled;
	}

	/**
	 * Sets the value of the fileUploadEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileUploadEnabled(String value) {
		this.fileUploadEnabled = value;
	}

	/**
	 * Gets the value of the xmlPrettyPrint property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getXmlPrettyPrint() {
		return xmlPrettyPrint;
	}

	/**
	 * Sets the value of the xmlPrettyPrint property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setXmlPrettyPrint(String value) {
		this.xmlPrettyPrint = value;
	}

	/**
	 * Gets the value of the enabledHandling property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEnabledHandling() {
		return enabledHandling;
	}

	/**
	 * Sets the value of the enabledHandling property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEnabledHandling(String value) {
		this.enabledHandling = value;
	}

	/**
	 * Gets the value of the labelOnly property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLabelOnly() {
		return labelOnly;
	}

	/**
	 * Sets the value of the labelOnly property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLabelOnly(String value) {
		this.labelOnly = value;
	}

	/**
	 * Gets the value of the requiresAutoRefresh property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequiresAutoRefresh() {
		return requiresAutoRefresh;
	}

	/**
	 * Sets the value of the requiresAutoRefresh property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequiresAutoRefresh(String value) {
		this.requiresAutoRefresh = value;
	}

	/**
	 * Gets the value of the autoRefreshInterval property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAutoRefreshInterval() {
		return autoRefreshInterval;
	}

	/**
	 * Sets the value of the autoRefreshInterval property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setAutoRefreshInterval(Integer value) {
		this.autoRefreshInterval = value;
	}

	/**
	 * Gets the value of the order property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * Sets the value of the order property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setOrder(Integer value) {
		this.order = value;
	}

	/**
	 * Gets the value of the minLength property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMinLength() {
		return minLength;
	}

	/**
	 * Sets the value of the minLength property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMinLength(Integer value) {
		this.minLength = value;
	}

	/**
	 * Gets the value of the maxLength property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxLength() {
		return maxLength;
	}

	/**
	 * Sets the value of the maxLength property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxLength(Integer value) {
		this.maxLength = value;
	}

	/**
	 * Gets the value of the regExp property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegExp() {
		return regExp;
	}

	/**
	 * Sets the value of the regExp property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegExp(String value) {
		this.regExp = value;
	}

	/**
	 * Gets the value of the cssClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCssClass() {
		return cssClass;
	}

	/**
	 * Sets the value of the cssClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCssClass(String value) {
		this.cssClass = value;
	}

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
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
		// Returns the live map. Entries added here are written out as extra attributes on marshal.
		return otherAttributes;
	}

}
