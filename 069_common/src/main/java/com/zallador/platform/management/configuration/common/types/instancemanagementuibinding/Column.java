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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}lookupValues" minOccurs="0"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="width" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sort" type="{}sortType" />
 *       &lt;attribute name="configurationDataView" type="{}accessType" />
 *       &lt;attribute name="forceUniqueItemsSelection" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="editActionEnabled" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="editAction" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="typeAhead" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="cellSupportedCondition" type="{http://www.w3.org/2001/XMLSchema}string" />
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

    // This field has no annotation. Under field access its element name comes from the field name,
    // matching the lookupValues root of LookupValues, so renaming the field changes the XML.
    protected LookupValues lookupValues;
    // Unknown child elements after lookupValues are kept here as DOM elements, so they are
    // preserved when the object is written out again.
    @XmlAnyElement
    protected List<Element> any;
    // value and label are required by the schema, but the setters do not enforce it. A null is
    // simply left out of the attribute list.
    @XmlAttribute(name = "value", required = true)
    protected String value;
    @XmlAttribute(name = "label", required = true)
    protected String label;
    // Width and order are Integer rather than int, so a missing attribute stays null instead of
    // becoming 0. Callers must handle null before unboxing.
    @XmlAttribute(name = "width")
    protected Integer width;
    @XmlAttribute(name = "order")
    protected Integer order;
    // Sort and configurationDataView are bound to enum types. Only the literals those enums
    // declare map to a value.
    @XmlAttribute(name = "sort")
    protected SortType sort;
    @XmlAttribute(name = "configurationDataView")
    protected AccessType configurationDataView;
    // These flags are plain Strings, not booleans. Any text is stored and returned as-is, and
    // nothing here parses or checks it.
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
    // cellSupportedCondition is stored as free text. This class neither evaluates nor validates
    // it.
    @XmlAttribute(name = "cellSupportedCondition")
    protected String cellSupportedCondition;
    // This map is eagerly created and never null. It collects every attribute other than the
    // twelve named above.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the lookupValues property.
     *
     * @return possible object is
     * {@link LookupValues }
     */
    public LookupValues getLookupValues() {
        return lookupValues;
    }

    /**
     * Sets the value of the lookupValues property.
     *
     * @param value allowed object is
     *              {@link LookupValues }
     */
    public void setLookupValues(LookupValues value) {
        this.lookupValues = value;
    }

    /**
     * Gets the value of the any property.
     * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the any property.
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Element }
     * {@link Object }
     */
    public List<Element> getAny() {
        // The list is created lazily, so getAny never returns null. Additions to the returned list
        // are marshalled.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the label property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the width property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setWidth(Integer value) {
        this.width = value;
    }

    /**
     * Gets the value of the order property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setOrder(Integer value) {
        this.order = value;
    }

    /**
     * Gets the value of the sort property.
     *
     * @return possible object is
     * {@link SortType }
     */
    public SortType getSort() {
        return sort;
    }

    /**
     * Sets the value of the sort property.
     *
     * @param value allowed object is
     *              {@link SortType }
     */
    public void setSort(SortType value) {
        this.sort = value;
    }

    /**
     * Gets the value of the configurationDataView property.
     *
     * @return possible object is
     * {@link AccessType }
     */
    public AccessType getConfigurationDataView() {
        return configurationDataView;
    }

    /**
     * Sets the value of the configurationDataView property.
     *
     * @param value allowed object is
     *              {@link AccessType }
     */
    public void setConfigurationDataView(AccessType value) {
        this.configurationDataView = value;
    }

    /**
     * Gets the value of the forceUniqueItemsSelection property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getForceUniqueItemsSelection() {
        return forceUniqueItemsSelection;
    }

    /**
     * Sets the value of the forceUniqueItemsSelection property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setForceUniqueItemsSelection(String value) {
        this.forceUniqueItemsSelection = value;
    }

    /**
     * Gets the value of the editActionEnabled property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEditActionEnabled() {
        return editActionEnabled;
    }

    /**
     * Sets the value of the editActionEnabled property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEditActionEnabled(String value) {
        this.editActionEnabled = value;
    }

    /**
     * Gets the value of the editAction property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEditAction() {
        return editAction;
    }

    /**
     * Sets the value of the editAction property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEditAction(String value) {
        this.editAction = value;
    }

    /**
     * Gets the value of the visible property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVisible() {
        return visible;
    }

    /**
     * Sets the value of the visible property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVisible(String value) {
        this.visible = value;
    }

    /**
     * Gets the value of the typeAhead property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTypeAhead() {
        return typeAhead;
    }

    /**
     * Sets the value of the typeAhead property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTypeAhead(String value) {
        this.typeAhead = value;
    }

    /**
     * Gets the value of the cellSupportedCondition property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCellSupportedCondition() {
        return cellSupportedCondition;
    }

    /**
     * Sets the value of the cellSupportedCondition property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCellSupportedCondition(String value) {
        this.cellSupportedCondition = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * <p/>
     * <p/>
     * the map is keyed by the name of the attribute and
     * the value is the string value of the attribute.
     * <p/>
     * <p/>
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     *
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
