/*
 * Binds the XML element named property to a Java object through JAXB annotations. Unmarshalling
 * fills the fields straight from the element's attributes and child elements, and marshalling
 * writes them back in the declared child order. The rest of the program reads and edits the result
 * through the getters and setters. Child elements and attributes that no named field claims go
 * into the any list and the otherAttributes map, so a read-and-write round trip keeps them.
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
 * Field access makes JAXB read and write the fields directly and skip the accessors. The lazy list
 * creation in getEditActions and getAny therefore does not run during unmarshalling, and a list
 * field stays null until its getter is called when the XML had no matching children. The propOrder
 * fixes the marshalled child order: createAction, deleteAction, each editAction, selectItems, then
 * unclaimed elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "createAction", "deleteAction", "editActions", "selectItems", "any" })
@XmlRootElement(name = "property")
public class Property {

	// With no XmlElement annotation, createAction, deleteAction and selectItems take their element
	// names from the field names, so renaming a field changes the XML it maps. An absent child
	// leaves its field null.
	protected CreateAction createAction;
	protected DeleteAction deleteAction;
	// Each editAction child is appended here in document order. The XML name is singular and the
	// field name is plural, so this annotation must stay if the field is renamed.
	@XmlElement(name = "editAction")
	protected List<EditAction> editActions;
	protected SelectItems selectItems;
	// Child elements that no named field matches are kept here as DOM elements, because the
	// annotation does not turn on lax mode.
	@XmlAnyElement
	protected List<Element> any;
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
	// label and type are the only attributes marked required in the mapping. The setters still
	// accept null, and nothing in this class rejects an object that lacks them.
	@XmlAttribute(name = "label", required = true)
	protected String label;
	@XmlAttribute(name = "description")
	protected String description;
	@XmlAttribute(name = "confirmValueControlName")
	protected String confirmValueControlName;
	// visible, enabled and required hold enum constants matched on their exact XML text, so
	// visible="OnEdit" becomes VisibilityType.ON_EDIT. The matching condition strings are plain
	// text in separate fields.
	@XmlAttribute(name = "visible")
	protected VisibilityType visible;
	@XmlAttribute(name = "visibleCondition")
	protected String visibleCondition;
	@XmlAttribute(name = "enabled")
	protected EnabledType enabled;
	@XmlAttribute(name = "enabledCondition")
	protected String enabledCondition;
	@XmlAttribute(name = "required")
	protected RequiredType required;
	@XmlAttribute(name = "validationErrorMessage")
	protected String validationErrorMessage;
	@XmlAttribute(name = "type", required = true)
	protected PropertyType type;
	@XmlAttribute(name = "typeAhead")
	protected String typeAhead;
	// fileUploadEnabled, xmlPrettyPrint, labelOnly and requiresAutoRefresh stay raw strings. They
	// are not converted to boolean here, so callers decide how to read them.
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
	// The numeric attributes are Integer, so an absent attribute reads as null. Unboxing getOrder
	// or getMaxLength without a null check throws a NullPointerException.
	@XmlAttribute(name = "autoRefreshInterval")
	protected Integer autoRefreshInterval;
	@XmlAttribute(name = "order")
	protected Integer order;
	@XmlAttribute(name = "minLength")
	protected Integer minLength;
	@XmlAttribute(name = "maxLength")
	protected Integer maxLength;
	@XmlAttribute(name = "regExp")
	protected String regExp;
	@XmlAttribute(name = "cssClass")
	protected String cssClass;
	@XmlAttribute(name = "defaultValue")
	protected String defaultValue;
	// Attributes that no named field claims land here, keyed by qualified name. The map is created
	// with the object and has no setter, so callers edit it in place.
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public CreateAction getCreateAction() {
		return createAction;
	}

	public void setCreateAction(CreateAction value) {
		this.createAction = value;
	}

	public DeleteAction getDeleteAction() {
		return deleteAction;
	}

	public void setDeleteAction(DeleteAction value) {
		this.deleteAction = value;
	}

	// Creates the list on first call and returns the live list. Callers add or remove edit actions
	// through it, since there is no setter, and an empty list marshals to no editAction elements.
	public List<EditAction> getEditActions() {
		if (editActions == null) {
			editActions = new ArrayList<EditAction>();
		}
		return this.editActions;
	}

	public SelectItems getSelectItems() {
		return selectItems;
	}

	public void setSelectItems(SelectItems value) {
		this.selectItems = value;
	}

	// Uses the same lazy creation. Elements added here are written after selectItems, as the
	// propOrder requires.
	public List<Element> getAny() {
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return this.any;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String value) {
		this.method = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String value) {
		this.dataSource = value;
	}

	public String getNavigateTo() {
		return navigateTo;
	}

	public void setNavigateTo(String value) {
		this.navigateTo = value;
	}

	public String getNavigationMechanism() {
		return navigationMechanism;
	}

	public void setNavigationMechanism(String value) {
		this.navigationMechanism = value;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String value) {
		this.params = value;
	}

	public String getOutputMessage() {
		return outputMessage;
	}

	public void setOutputMessage(String value) {
		this.outputMessage = value;
	}

	public String getOutputTitle() {
		return outputTitle;
	}

	public void setOutputTitle(String value) {
		this.outputTitle = value;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String value) {
		this.width = value;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String value) {
		this.layout = value;
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(String value) {
		this.valueFormat = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getConfirmValueControlName() {
		return confirmValueControlName;
	}

	public void setConfirmValueControlName(String value) {
		this.confirmValueControlName = value;
	}

	public VisibilityType getVisible() {
		return visible;
	}

	public void setVisible(VisibilityType value) {
		this.visible = value;
	}

	public String getVisibleCondition() {
		return visibleCondition;
	}

	public void setVisibleCondition(String value) {
		this.visibleCondition = value;
	}

	public EnabledType getEnabled() {
		return enabled;
	}

	public void setEnabled(EnabledType value) {
		this.enabled = value;
	}

	public String getEnabledCondition() {
		return enabledCondition;
	}

	public void setEnabledCondition(String value) {
		this.enabledCondition = value;
	}

	public RequiredType getRequired() {
		return required;
	}

	public void setRequired(RequiredType value) {
		this.required = value;
	}

	public String getValidationErrorMessage() {
		return validationErrorMessage;
	}

	public void setValidationErrorMessage(String value) {
		this.validationErrorMessage = value;
	}

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType value) {
		this.type = value;
	}

	public String getTypeAhead() {
		return typeAhead;
	}

	public void setTypeAhead(String value) {
		this.typeAhead = value;
	}

	public String getFileUploadEnabled() {
		return fileUploadEnabled;
	}

	public void setFileUploadEnabled(String value) {
		this.fileUploadEnabled = value;
	}

	public String getXmlPrettyPrint() {
		return xmlPrettyPrint;
	}

	public void setXmlPrettyPrint(String value) {
		this.xmlPrettyPrint = value;
	}

	public String getEnabledHandling() {
		return enabledHandling;
	}

	public void setEnabledHandling(String value) {
		this.enabledHandling = value;
	}

	public String getLabelOnly() {
		return labelOnly;
	}

	public void setLabelOnly(String value) {
		this.labelOnly = value;
	}

	public String getRequiresAutoRefresh() {
		return requiresAutoRefresh;
	}

	public void setRequiresAutoRefresh(String value) {
		this.requiresAutoRefresh = value;
	}

	// Returns null when the attribute was absent. The class keeps no link between this value and
	// requiresAutoRefresh, so each must be checked on its own.
	public Integer getAutoRefreshInterval() {
		return autoRefreshInterval;
	}

	public void setAutoRefreshInterval(Integer value) {
		this.autoRefreshInterval = value;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer value) {
		this.order = value;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer value) {
		this.minLength = value;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer value) {
		this.maxLength = value;
	}

	public String getRegExp() {
		return regExp;
	}

	public void setRegExp(String value) {
		this.regExp = value;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String value) {
		this.cssClass = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	// Returns the map itself rather than a copy, so entries put here are written as extra
	// attributes on marshalling.
	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}

}
