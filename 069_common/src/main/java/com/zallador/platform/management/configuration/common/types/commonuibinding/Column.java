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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A column definition, bound to the {@code column} element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"lookupValues", "any"})
@XmlRootElement(name = "column")
public class Column {

    // There is no @XmlElement here, so under field access the child element name defaults to the
    // field name, lookupValues.
    protected LookupValues lookupValues;

    // Child elements that match no bound property are kept as DOM elements in document order. They
    // are written back after lookupValues instead of being lost.
    @XmlAnyElement
    protected List<Element> any;

    // The required flag only shapes the schema JAXB would generate. Unmarshalling without a schema
    // set does not reject a column that lacks value or label, so both can still be null.
    @XmlAttribute(name = "value", required = true)
    protected String value;

    @XmlAttribute(name = "label", required = true)
    protected String label;

    // width and order are boxed so a missing attribute reads as null, not 0, and a null value
    // omits the attribute when writing. Nothing here limits their range, so negative numbers pass
    // through.
    @XmlAttribute(name = "width")
    protected Integer width;

    @XmlAttribute(name = "order")
    protected Integer order;

    @XmlAttribute(name = "sort")
    protected SortType sort;

    @XmlAttribute(name = "configurationDataView")
    protected AccessType configurationDataView;

    // These flags are kept as raw strings with no parsing, so "true", "TRUE" or any other text is
    // stored exactly as given. Interpreting the value is left to whoever reads it.
    @XmlAttribute(name = "forceUniqueItemsSelection")
    protected String forceUniqueItemsSelection;

    @XmlAttribute(name = "editActionEnabled")
    protected String editActionEnabled;

    @XmlAttribute(name = "editAction")
    protected String editAction;

    @XmlAttribute(name = "visible")
    protected String visible;

    @XmlAttribute(name = "typeAhead")
    protected String typeAhead;

    @XmlAttribute(name = "cellSupportedCondition")
    protected String cellSupportedCondition;

    // Attributes on the column element that no field binds are stored here, keyed by qualified
    // name, so unrecognised attributes are kept. The map is never null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the lookupValues property.
     * 
     * @return
     *     possible object is
     *     {@link LookupValues }
     *     
     */
    public LookupValues getLookupValues() {
        // Null when the column had no lookupValues child.
        return lookupValues;
    }

    /**
     * Sets the value of the lookupValues property.
     * 
     * @param value
     *     allowed object is
     *     {@link LookupValues }
     *     
     */
    public void setLookupValues(LookupValues value) {
        this.lookupValues = value;
    }

    /**
     * Gets the value of the any property.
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
     * @return
     *     The returned list
     */
    public List<Element> getAny() {
        // Created on demand so callers can add items without a null check; while it stays empty,
        // no extra child elements are written.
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
        // May be null despite the required attribute, for the reason noted on the field.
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
     * Gets the value of the label property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabel() {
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
     * Gets the value of the width property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWidth() {
        // Returns null, not 0, when no width was given; unboxing it directly throws
        // NullPointerException.
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWidth(Integer value) {
        this.width = value;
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
        // Null when absent. Order values are not checked for uniqueness here, so two columns can
        // share one.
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
     * Gets the value of the sort property.
     * 
     * @return
     *     possible object is
     *     {@link SortType }
     *     
     */
    public SortType getSort() {
        return sort;
    }

    /**
     * Sets the value of the sort property.
     * 
     * @param value
     *     allowed object is
     *     {@link SortType }
     *     
     */
    public void setSort(SortType value) {
        this.sort = value;
    }

    /**
     * Gets the value of the configurationDataView property.
     * 
     * @return
     *     possible object is
     *     {@link AccessType }
     *     
     */
    public AccessType getConfigurationDataView() {
        return configurationDataView;
    }

    /**
     * Sets the value of the configurationDataView property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccessType }
     *     
     */
    public void setConfigurationDataView(AccessType value) {
        this.configurationDataView = value;
    }

    /**
     * Gets the value of the forceUniqueItemsSelection property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getForceUniqueItemsSelection() {
        return forceUniqueItemsSelection;
    }

    /**
     * Sets the value of the forceUniqueItemsSelection property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setForceUniqueItemsSelection(String value) {
        this.forceUniqueItemsSelection = value;
    }

    /**
     * Gets the value of the editActionEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEditActionEnabled() {
        return editActionEnabled;
    }

    /**
     * Sets the value of the editActionEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEditActionEnabled(String value) {
        this.editActionEnabled = value;
    }

    /**
     * Gets the value of the editAction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEditAction() {
        return editAction;
    }

    /**
     * Sets the value of the editAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEditAction(String value) {
        this.editAction = value;
    }

    /**
     * Gets the value of the visible property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVisible() {
        return visible;
    }

    /**
     * Sets the value of the visible property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVisible(String value) {
        this.visible = value;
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
     * Gets the value of the cellSupportedCondition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCellSupportedCondition() {
        return cellSupportedCondition;
    }

    /**
     * Sets the value of the cellSupportedCondition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCellSupportedCondition(String value) {
        this.cellSupportedCondition = value;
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
        return otherAttributes;
    }

}
