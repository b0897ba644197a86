package com.zallador.platform.management.configuration.common.types.commonuibinding;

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
 * Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}createAction" minOccurs="0"/>
 *         &lt;element ref="{}deleteAction" minOccurs="0"/>
 *         &lt;element ref="{}editAction" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}selectItems" minOccurs="0"/>
 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="method" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="url" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dataSource" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="navigateTo" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="navigationMechanism" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="params" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="outputMessage" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="outputTitle" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="width" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="layout" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="valueFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="confirmValueControlName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="visible" type="{}VisibilityType" />
 *       &lt;attribute name="visibleCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enabled" type="{}EnabledType" />
 *       &lt;attribute name="enabledCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="required" type="{}RequiredType" />
 *       &lt;attribute name="validationErrorMessage" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="{}PropertyType" />
 *       &lt;attribute name="typeAhead" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fileUploadEnabled" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="xmlPrettyPrint" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enabledHandling" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="labelOnly" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="requiresAutoRefresh" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="autoRefreshInterval" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="minLength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="maxLength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="regExp" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="cssClass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createAction",
    "deleteAction",
    "editActions",
    "selectItems",
    "any"
})
@XmlRootElement(name = "property")
public class Property {

    // Field access means JAXB reads and writes these fields directly and never calls the getters
    // or setters. The names in propOrder are these field names, so renaming a field without also
    // changing propOrder makes the JAXB context fail to build. Child elements are always written
    // in propOrder sequence: createAction, deleteAction, every editAction, selectItems, then
    // leftover elements. A null single-valued element field is left out of the output.
    protected CreateAction createAction;
    protected DeleteAction deleteAction;
    // The field name is plural, but each list entry becomes one repeated editAction element with
    // no wrapper. For example, three entries give three sibling editAction elements.
    @XmlElement(name = "editAction")
    protected List<EditAction> editActions;
    // This is a single SelectItems object, not a list. Inside SelectItems the same name refers to
    // a list of SelectItem.
    protected SelectItems selectItems;
    // Child elements that match none of the named elements above are kept as raw DOM Elements.
    // Unknown content therefore survives a read and write round trip. It is never turned into
    // bound objects, because the annotation does not ask for lax handling.
    @XmlAnyElement
    protected List<Element> any;
    // An attribute field left null is omitted when marshalling, so a null field and a missing
    // attribute look the same in the XML. The same holds for every attribute field below.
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
    // Marked required, but nothing in this class enforces it. The field starts out null and
    // setLabel(null) is accepted. The same is true of type.
    @XmlAttribute(name = "label", required = true)
    protected String label;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "confirmValueControlName")
    protected String confirmValueControlName;
    // Typed as an enum, so the field holds one of the eight VisibilityType literals or null.
    // visibleCondition is a separate free string with no link to this field in this class.
    @XmlAttribute(name = "visible")
    protected VisibilityType visible;
    @XmlAttribute(name = "visibleCondition")
    protected String visibleCondition;
    @XmlAttribute(name = "enabled")
    protected EnabledType enabled;
    @XmlAttribute(name = "enabledCondition")
    protected String enabledCondition;
    // Same pattern as visible: a fixed enum for the mode, and a plain string,
    // validationErrorMessage, that this class never checks against it.
    @XmlAttribute(name = "required")
    protected RequiredType required;
    @XmlAttribute(name = "validationErrorMessage")
    protected String validationErrorMessage;
    @XmlAttribute(name = "type", required = true)
    protected PropertyType type;
    // typeAhead through requiresAutoRefresh are kept as strings, not booleans. Nothing here parses
    // "true" or "false", so any spelling is stored and written back exactly as given.
    @XmlAttribute(name = "typeAhead")
    protected String typeAhead;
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
    // Integer rather than int, so a missing attribute reads as null. Unboxing that into an int
    // throws NullPointerException. The same applies to order, minLength and maxLength. No unit or
    // range is fixed here.
    @XmlAttribute(name = "autoRefreshInterval")
    protected Integer autoRefreshInterval;
    @XmlAttribute(name = "order")
    protected Integer order;
    // minLength and maxLength are stored independently. Nothing here checks that minLength is at
    // most maxLength, or that either is non-negative.
    @XmlAttribute(name = "minLength")
    protected Integer minLength;
    @XmlAttribute(name = "maxLength")
    protected Integer maxLength;
    // Stored as raw text and never compiled in this class, so an invalid pattern is not caught
    // here.
    @XmlAttribute(name = "regExp")
    protected String regExp;
    @XmlAttribute(name = "cssClass")
    protected String cssClass;
    @XmlAttribute(name = "defaultValue")
    protected String defaultValue;
    // Collects every attribute whose name matches none of the fields above. Keys are QNames, so an
    // attribute called "label" in some other namespace lands here, not in label. The map is
    // created with the object, so it is never null. Because it is a HashMap, the order of these
    // attributes on output need not match the input order.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the createAction property.
     * 
     * @return
     *     possible object is
     *     {@link CreateAction }
     *     
     */
    public CreateAction getCreateAction() {
        // Null when the element was absent. A missing createAction and one set to null cannot be
        // told apart.
        return createAction;
    }

    /**
     * Sets the value of the createAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link CreateAction }
     *     
     */
    public void setCreateAction(CreateAction value) {
        // Passing null removes the createAction element from the next marshal.
        this.createAction = value;
    }

    /**
     * Gets the value of the deleteAction property.
     * 
     * @return
     *     possible object is
     *     {@link DeleteAction }
     *     
     */
    public DeleteAction getDeleteAction() {
        // Null when absent, exactly as for createAction.
        return deleteAction;
    }

    /**
     * Sets the value of the deleteAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeleteAction }
     *     
     */
    public void setDeleteAction(DeleteAction value) {
        // Passing null drops the deleteAction element from the next marshal.
        this.deleteAction = value;
    }

    /**
     * Gets the value of the editActions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the editActions property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEditActions().add(newItem);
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
        // The list is created on the first call, so merely calling this getter turns a null field
        // into an empty list. An empty list still marshals to no editAction elements, so absent
        // and empty cannot be told apart in the XML.
        if (editActions == null) {
            editActions = new ArrayList<EditAction>();
        }
        return this.editActions;
    }

    /**
     * Gets the value of the selectItems property.
     * 
     * @return
     *     possible object is
     *     {@link SelectItems }
     *     
     */
    public SelectItems getSelectItems() {
        // Null when the selectItems element was absent; callers must check before reading its
        // lists.
        return selectItems;
    }

    /**
     * Sets the value of the selectItems property.
     * 
     * @param value
     *     allowed object is
     *     {@link SelectItems }
     *     
     */
    public void setSelectItems(SelectItems value) {
        // Passing null removes the whole selectItems element, including all items and lists inside
        // it.
        this.selectItems = value;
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
        // Created lazily, like getEditActions. Entries are DOM Elements that are written back as
        // they are, after all the named child elements.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the method property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the dataSource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Sets the value of the dataSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataSource(String value) {
        this.dataSource = value;
    }

    /**
     * Gets the value of the navigateTo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNavigateTo() {
        return navigateTo;
    }

    /**
     * Sets the value of the navigateTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNavigateTo(String value) {
        this.navigateTo = value;
    }

    /**
     * Gets the value of the navigationMechanism property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNavigationMechanism() {
        return navigationMechanism;
    }

    /**
     * Sets the value of the navigationMechanism property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNavigationMechanism(String value) {
        this.navigationMechanism = value;
    }

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParams(String value) {
        this.params = value;
    }

    /**
     * Gets the value of the outputMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputMessage() {
        return outputMessage;
    }

    /**
     * Sets the value of the outputMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputMessage(String value) {
        this.outputMessage = value;
    }

    /**
     * Gets the value of the outputTitle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputTitle() {
        return outputTitle;
    }

    /**
     * Sets the value of the outputTitle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputTitle(String value) {
        this.outputTitle = value;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWidth(String value) {
        this.width = value;
    }

    /**
     * Gets the value of the layout property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLayout(String value) {
        this.layout = value;
    }

    /**
     * Gets the value of the valueFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueFormat() {
        return valueFormat;
    }

    /**
     * Sets the value of the valueFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueFormat(String value) {
        this.valueFormat = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the label property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabel() {
        // Can be null even though the attribute is required, if the object was built in code and
        // setLabel was never called.
        return label;
    }

    /**
     * Sets the value of the label property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the confirmValueControlName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfirmValueControlName() {
        return confirmValueControlName;
    }

    /**
     * Sets the value of the confirmValueControlName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfirmValueControlName(String value) {
        this.confirmValueControlName = value;
    }

    /**
     * Gets the value of the visible property.
     * 
     * @return
     *     possible object is
     *     {@link VisibilityType }
     *     
     */
    public VisibilityType getVisible() {
        return visible;
    }

    /**
     * Sets the value of the visible property.
     * 
     * @param value
     *     allowed object is
     *     {@link VisibilityType }
     *     
     */
    public void setVisible(VisibilityType value) {
        this.visible = value;
    }

    /**
     * Gets the value of the visibleCondition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVisibleCondition() {
        return visibleCondition;
    }

    /**
     * Sets the value of the visibleCondition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVisibleCondition(String value) {
        this.visibleCondition = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link EnabledType }
     *     
     */
    public EnabledType getEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnabledType }
     *     
     */
    public void setEnabled(EnabledType value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the enabledCondition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnabledCondition() {
        return enabledCondition;
    }

    /**
     * Sets the value of the enabledCondition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnabledCondition(String value) {
        this.enabledCondition = value;
    }

    /**
     * Gets the value of the required property.
     * 
     * @return
     *     possible object is
     *     {@link RequiredType }
     *     
     */
    public RequiredType getRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequiredType }
     *     
     */
    public void setRequired(RequiredType value) {
        this.required = value;
    }

    /**
     * Gets the value of the validationErrorMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValidationErrorMessage() {
        return validationErrorMessage;
    }

    /**
     * Sets the value of the validationErrorMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValidationErrorMessage(String value) {
        this.validationErrorMessage = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link PropertyType }
     *     
     */
    public PropertyType getType() {
        // Can be null despite required = true, for the same reason as label. Callers switching on
        // the result must handle null.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link PropertyType }
     *     
     */
    public void setType(PropertyType value) {
        this.type = value;
    }

    /**
     * Gets the value of the typeAhead property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTypeAhead() {
        return typeAhead;
    }

    /**
     * Sets the value of the typeAhead property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTypeAhead(String value) {
        this.typeAhead = value;
    }

    /**
     * Gets the value of the fileUploadEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileUploadEnabled() {
        return fileUploadEnabled;
    }

    /**
     * Sets the value of the fileUploadEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileUploadEnabled(String value) {
        this.fileUploadEnabled = value;
    }

    /**
     * Gets the value of the xmlPrettyPrint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXmlPrettyPrint() {
        return xmlPrettyPrint;
    }

    /**
     * Sets the value of the xmlPrettyPrint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXmlPrettyPrint(String value) {
        this.xmlPrettyPrint = value;
    }

    /**
     * Gets the value of the enabledHandling property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnabledHandling() {
        return enabledHandling;
    }

    /**
     * Sets the value of the enabledHandling property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnabledHandling(String value) {
        this.enabledHandling = value;
    }

    /**
     * Gets the value of the labelOnly property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabelOnly() {
        return labelOnly;
    }

    /**
     * Sets the value of the labelOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLabelOnly(String value) {
        this.labelOnly = value;
    }

    /**
     * Gets the value of the requiresAutoRefresh property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequiresAutoRefresh() {
        return requiresAutoRefresh;
    }

    /**
     * Sets the value of the requiresAutoRefresh property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequiresAutoRefresh(String value) {
        this.requiresAutoRefresh = value;
    }

    /**
     * Gets the value of the autoRefreshInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAutoRefreshInterval() {
        // Null when the attribute was absent, so check for null before unboxing.
        return autoRefreshInterval;
    }

    /**
     * Sets the value of the autoRefreshInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAutoRefreshInterval(Integer value) {
        this.autoRefreshInterval = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getOrder() {
        // Null when absent. Sorting by this value needs an explicit rule for null entries.
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setOrder(Integer value) {
        this.order = value;
    }

    /**
     * Gets the value of the minLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinLength() {
        // Null means no lower bound was given, not zero.
        return minLength;
    }

    /**
     * Sets the value of the minLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinLength(Integer value) {
        this.minLength = value;
    }

    /**
     * Gets the value of the maxLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxLength() {
        // Null means no upper bound was given. Unboxing it as zero would reject every value.
        return maxLength;
    }

    /**
     * Sets the value of the maxLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    /**
     * Gets the value of the regExp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegExp() {
        return regExp;
    }

    /**
     * Sets the value of the regExp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegExp(String value) {
        this.regExp = value;
    }

    /**
     * Gets the value of the cssClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCssClass() {
        return cssClass;
    }

    /**
     * Sets the value of the cssClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCssClass(String value) {
        this.cssClass = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p>
     * the map is keyed by the name of the attribute and 
     * the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return
     *     always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        // Returns the field itself, so removing an entry here drops that attribute from the next
        // marshal.
        return otherAttributes;
    }

}
