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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * <p>
 * Java class for anonymous complex type.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="lookupValues" minOccurs="0"/>
 *         &lt;any namespace='##other' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="titleEnabled" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="width" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sort" type="AccessType" />
 *       &lt;attribute name="configurationDataView" type="AccessType" />
 *       &lt;attribute name="forceUniqueItemsSelection" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="typeAhead" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="cellSupportedCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="editAction" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "lookupValues",
    "any"
})
@XmlRootElement(name = "column")
public class Column {

    // Column maps a column element: two required attributes, optional typed attributes, and
    // extension content. Access is FIELD, so this field binds by its own name "lookupValues"
    // without an annotation. The propOrder lists it before any, so it is marshalled first. A null
    // value means the element is left out.
    protected LookupValues lookupValues;
    // Catches child elements that match no typed field and keeps them as raw DOM Elements, in
    // document order. The field stays null until unmarshalling fills it or getAny() is called.
    @XmlAnyElement
    protected List<Element> any;
    // The required flag on value and label is recorded in the binding, but the unmarshaller only
    // rejects a missing attribute when it is given a schema to validate against. Without one,
    // these fields can still be null.
    @XmlAttribute(name = "value", required = true)
    protected String value;
    @XmlAttribute(name = "label", required = true)
    protected String label;
    // This is kept as a String rather than a boolean or EnabledType. Any text round-trips
    // unchanged, and nothing in this class checks it.
    @XmlAttribute(name = "titleEnabled")
    protected String titleEnabled;
    // Integer rather than int, so a missing attribute stays null and is distinct from 0. Unboxing
    // a null into an int throws NullPointerException.
    @XmlAttribute(name = "width")
    protected Integer width;
    @XmlAttribute(name = "order")
    protected Integer order;
    // Unlike the neighbouring String attributes, this one and configurationDataView are converted
    // through AccessType's XML mapping, not held as raw text.
    @XmlAttribute(name = "sort")
    protected AccessType sort;
    @XmlAttribute(name = "configurationDataView")
    protected AccessType configurationDataView;
    @XmlAttribute(name = "forceUniqueItemsSelection")
    protected String forceUniqueItemsSelection;
    @XmlAttribute(name = "typeAhead")
    protected String typeAhead;
    @XmlAttribute(name = "cellSupportedCondition")
    protected String cellSupportedCondition;
    // Only the attribute text is held here. It is a plain String, not an EditAction element.
    @XmlAttribute(name = "editAction")
    protected String editAction;
    // Created eagerly, so getOtherAttributes() never returns null. It holds every attribute not
    // named above. Because it is a HashMap, the order in which these attributes are written is not
    // defined.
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
    public void setLookupValues(final LookupValues value) {
        this.lookupValues = value;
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
        // Lazy creation. Calling this on a column that had no extension content leaves an empty
        // list, and an empty list marshals to nothing.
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
    public void setValue(final String value) {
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
    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * Gets the value of the titleEnabled property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTitleEnabled() {
        return titleEnabled;
    }

    /**
     * Sets the value of the titleEnabled property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTitleEnabled(final String value) {
        this.titleEnabled = value;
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
    public void setWidth(final Integer value) {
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
    public void setOrder(final Integer value) {
        this.order = value;
    }

    /**
     * Gets the value of the sort property.
     *
     * @return
     *     possible object is
     *     {@link AccessType }
     *
     */
    public AccessType getSort() {
        return sort;
    }

    /**
     * Sets the value of the sort property.
     *
     * @param value
     *     allowed object is
     *     {@link AccessType }
     *
     */
    public void setSort(final AccessType value) {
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
    public void setConfigurationDataView(final AccessType value) {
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
    public void setForceUniqueItemsSelection(final String value) {
        this.forceUniqueItemsSelection = value;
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
    public void setTypeAhead(final String value) {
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
    public void setCellSupportedCondition(final String value) {
        this.cellSupportedCondition = value;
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
    public void setEditAction(final String value) {
        this.editAction = value;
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
        // The caller gets the live map, not a copy. Entries put here are written on the next
        // marshal.
        return otherAttributes;
    }

}
