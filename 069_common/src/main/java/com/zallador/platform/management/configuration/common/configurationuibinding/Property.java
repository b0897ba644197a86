package com.zallador.platform.management.configuration.common.configurationuibinding;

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
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}selectItems" minOccurs="0"/>
 *         &lt;element ref="{}editAction" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="valueFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tooltip" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="confirmValueControlName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="visible" type="{}VisibilityType" />
 *       &lt;attribute name="visibleCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enabled" type="{}EnabledType" />
 *       &lt;attribute name="enabledCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="required" type="{}RequiredType" />
 *       &lt;attribute name="validationErrorMessage" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="{}PropertyType" />
 *       &lt;attribute name="gridFilterPaging" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="itemsPerPage" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="typeAhead" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ignoreEmptyValues" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="height" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fileUploadEnabled" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="displayServerFileName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="allowSelectionOrdering" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="filteringEnabled" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="availableLabel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectedLabel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="minLength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="maxLength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="regExp" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="cssClass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute processContents='lax'/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "selectItems", "editActions", "any" })
@XmlRootElement(name = "property")
public class Property {

    // Bound to a "property" element with all fields read and written directly. This field has no
    // annotation, so it maps to a child element named "selectItems", taken from the field name. It
    // is null when that element is absent. The propOrder on the class writes it before every
    // editAction element and any extra element.
    protected SelectItems selectItems;
    // The element is named "editAction" while the field is "editActions". The propOrder entry uses
    // the field name, so renaming this field means changing propOrder as well. The element name is
    // set only by this annotation.
    @XmlElement(name = "editAction")
    protected List<EditAction> editActions;
    // Collects child elements that match no mapped element, kept as DOM elements so they are
    // written back out. It must stay last in propOrder, because the schema puts the wildcard after
    // the named elements.
    @XmlAnyElement
    protected List<Element> any;
    // Plain text with no conversion. Null means the attribute was absent, which is different from
    // an empty string.
    @XmlAttribute(name = "value")
    protected String value;
    @XmlAttribute(name = "valueFormat")
    protected String valueFormat;
    @XmlAttribute(name = "name")
    protected String name;
    // Marked required for the schema only. The field can still be null, for example on a new
    // instance, so callers reading it need a null check.
    @XmlAttribute(name = "label", required = true)
    protected String label;
    @XmlAttribute(name = "tooltip")
    protected String tooltip;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "confirmValueControlName")
    protected String confirmValueControlName;
    // Typed as VisibilityType. Only the exact strings listed in that enum map to a constant, so
    // "False" or "ALWAYS" are not valid values.
    @XmlAttribute(name = "visible")
    protected VisibilityType visible;
    @XmlAttribute(name = "visibleCondition")
    protected String visibleCondition;
    @XmlAttribute(name = "enabled")
    protected EnabledType enabled;
    @XmlAttribute(name = "enabledCondition")
    protected String enabledCondition;
    // RequiredType includes both "true" and "Always". Code testing for one of them sees the other
    // as a different value.
    @XmlAttribute(name = "required")
    protected RequiredType required;
    @XmlAttribute(name = "validationErrorMessage")
    protected String validationErrorMessage;
    // Required like label, and equally nullable on a new instance. Only the PropertyType strings
    // are accepted, matched case-sensitively.
    @XmlAttribute(name = "type", required = true)
    protected PropertyType type;
    // This and the following flag-like attributes are held as String, not boolean. "true", "TRUE"
    // and "yes" reach callers unchanged, and each caller decides how to read them.
    @XmlAttribute(name = "gridFilterPaging")
    protected String gridFilterPaging;
    // Kept as text even though it holds a count. No number parsing happens here, so a non-numeric
    // value passes through.
    @XmlAttribute(name = "itemsPerPage")
    protected String itemsPerPage;
    @XmlAttribute(name = "typeAhead")
    protected String typeAhead;
    @XmlAttribute(name = "ignoreEmptyValues")
    protected String ignoreEmptyValues;
    @XmlAttribute(name = "height")
    protected String height;
    @XmlAttribute(name = "fileUploadEnabled")
    protected String fileUploadEnabled;
    @XmlAttribute(name = "displayServerFileName")
    protected String displayServerFileName;
    @XmlAttribute(name = "allowSelectionOrdering")
    protected String allowSelectionOrdering;
    @XmlAttribute(name = "filteringEnabled")
    protected String filteringEnabled;
    @XmlAttribute(name = "availableLabel")
    protected String availableLabel;
    @XmlAttribute(name = "selectedLabel")
    protected String selectedLabel;
    // Integer rather than int, so null means the attribute was absent. Unboxing a missing value
    // into an int throws a NullPointerException.
    @XmlAttribute(name = "order")
    protected Integer order;
    // Nothing here checks that minLength is not greater than maxLength, or that either is
    // non-negative.
    @XmlAttribute(name = "minLength")
    protected Integer minLength;
    @XmlAttribute(name = "maxLength")
    protected Integer maxLength;
    // Stored as text and never compiled here. A malformed pattern only fails wherever it is
    // finally used.
    @XmlAttribute(name = "regExp")
    protected String regExp;
    @XmlAttribute(name = "cssClass")
    protected String cssClass;
    @XmlAttribute(name = "defaultValue")
    protected String defaultValue;
    // Holds every attribute not bound to a field above, keyed by its qualified name. It is created
    // with the object, so its getter never returns null. Being private with no setter, the map
    // instance itself is never replaced.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the selectItems property.
     * 
     * @return possible object is {@link SelectItems }
     * 
     */
    public SelectItems getSelectItems() {
        // Null when no selectItems element was present.
        return selectItems;
    }

    /**
     * Sets the value of the selectItems property.
     * 
     * @param value allowed object is {@link SelectItems }
     * 
     */
    public void setSelectItems(SelectItems value) {
        this.selectItems = value;
    }

    /**
     * Gets the value of the editActions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the editActions property.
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
     * Objects of the following type(s) are allowed in the list {@link EditAction }
     * 
     * 
     */
    public List<EditAction> getEditActions() {
        // Created on first access, so this getter never returns null. The returned list is the
        // field itself, and additions to it are written out on the next marshal.
        if (editActions == null) {
            editActions = new ArrayList<EditAction>();
        }
        // The same list instance is returned on every call, so changes made through one reference
        // are seen through all of them.
        return this.editActions;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the any property.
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
     * Objects of the following type(s) are allowed in the list {@link org.w3c.dom.Element }
     * 
     * 
     */
    public List<Element> getAny() {
        // Created on first access like editActions. Elements added here must be DOM Element nodes,
        // and they are written after all editAction elements.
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        this.value = value;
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the tooltip property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Sets the value of the tooltip property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTooltip(String value) {
        this.tooltip = value;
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link VisibilityType }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link EnabledType }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link RequiredType }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link PropertyType }
     * 
     */
    public void setType(PropertyType value) {
        this.type = value;
    }

    /**
     * Gets the value of the gridFilterPaging property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGridFilterPaging() {
        return gridFilterPaging;
    }

    /**
     * Sets the value of the gridFilterPaging property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setGridFilterPaging(String value) {
        this.gridFilterPaging = value;
    }

    /**
     * Gets the value of the itemsPerPage property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getItemsPerPage() {
        return itemsPerPage;
    }

    /**
     * Sets the value of the itemsPerPage property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setItemsPerPage(String value) {
        this.itemsPerPage = value;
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setTypeAhead(String value) {
        this.typeAhead = value;
    }

    /**
     * Gets the value of the ignoreEmptyValues property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIgnoreEmptyValues() {
        return ignoreEmptyValues;
    }

    /**
     * Sets the value of the ignoreEmptyValues property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setIgnoreEmptyValues(String value) {
        this.ignoreEmptyValues = value;
    }

    /**
     * Gets the value of the height property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHeight(String value) {
        this.height = value;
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setFileUploadEnabled(String value) {
        this.fileUploadEnabled = value;
    }

    /**
     * Gets the value of the displayServerFileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDisplayServerFileName() {
        return displayServerFileName;
    }

    /**
     * Sets the value of the displayServerFileName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDisplayServerFileName(String value) {
        this.displayServerFileName = value;
    }

    /**
     * Gets the value of the allowSelectionOrdering property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAllowSelectionOrdering() {
        return allowSelectionOrdering;
    }

    /**
     * Sets the value of the allowSelectionOrdering property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAllowSelectionOrdering(String value) {
        this.allowSelectionOrdering = value;
    }

    /**
     * Gets the value of the filteringEnabled property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFilteringEnabled() {
        return filteringEnabled;
    }

    /**
     * Sets the value of the filteringEnabled property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFilteringEnabled(String value) {
        this.filteringEnabled = value;
    }

    /**
     * Gets the value of the availableLabel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAvailableLabel() {
        return availableLabel;
    }

    /**
     * Sets the value of the availableLabel property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAvailableLabel(String value) {
        this.availableLabel = value;
    }

    /**
     * Gets the value of the selectedLabel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelectedLabel() {
        return selectedLabel;
    }

    /**
     * Sets the value of the selectedLabel property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelectedLabel(String value) {
        this.selectedLabel = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getOrder() {
        // Null when the attribute was absent. Callers sorting by order must choose where null
        // entries go.
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value allowed object is {@link Integer }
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
        // Null when absent. Compare it as an Integer or check for null before unboxing.
        return minLength;
    }

    /**
     * Sets the value of the minLength property.
     * 
     * @param value allowed object is {@link Integer }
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
        // Null when absent. The same unboxing rule applies as for minLength.
        return maxLength;
    }

    /**
     * Sets the value of the maxLength property.
     * 
     * @param value allowed object is {@link Integer }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link String }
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p>
     * the map is keyed by the name of the attribute and the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        // Returns the live map, not a copy. Putting an entry here adds an attribute on output, and
        // removing one drops it.
        return otherAttributes;
    }

}
