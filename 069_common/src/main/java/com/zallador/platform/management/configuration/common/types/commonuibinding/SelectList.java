package com.zallador.platform.management.configuration.common.types.commonuibinding;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="values" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="configurationTypeId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItems" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemLabel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="query" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemExcludes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "selectList")
public class SelectList {

    /**
     * This type binds attributes only. It has no child element fields and no any-element list, so
     * nested content has no field to land in. Every value is a plain string, and nothing here
     * splits values or checks that query parses. Any format rules for these strings belong to the
     * code that reads them.
     */
    @XmlAttribute(name = "values")
    protected String values;
    /**
     * A free string, unlike Property.type, which is limited to PropertyType. Any text is kept as
     * given.
     */
    @XmlAttribute(name = "type")
    protected String type;
    /**
     * Stored as given. Nothing in this class checks what it refers to.
     */
    @XmlAttribute(name = "configurationTypeId")
    protected String configurationTypeId;
    @XmlAttribute(name = "selectListItems")
    protected String selectListItems;
    /**
     * selectListItemValue and selectListItemLabel are set independently, so either may be null
     * while the other is set.
     */
    @XmlAttribute(name = "selectListItemValue")
    protected String selectListItemValue;
    @XmlAttribute(name = "selectListItemLabel")
    protected String selectListItemLabel;
    @XmlAttribute(name = "query")
    protected String query;
    /**
     * Plain text like the others. No list is parsed out of it here.
     */
    @XmlAttribute(name = "selectListItemExcludes")
    protected String selectListItemExcludes;
    /**
     * Collects attributes that match none of the fields above, keyed by QName, so namespace counts
     * in matching. The map is created with the object, so it is never null. Because it is a
     * HashMap, output order need not follow input order.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the values property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValues() {
        // Null when the attribute was absent.
        return values;
    }

    /**
     * Sets the value of the values property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValues(String value) {
        // Passing null drops the values attribute from the next marshal. The same applies to every
        // setter in this class.
        this.values = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        // May be any text or null. It is not checked against PropertyType.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the configurationTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigurationTypeId() {
        return configurationTypeId;
    }

    /**
     * Sets the value of the configurationTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigurationTypeId(String value) {
        this.configurationTypeId = value;
    }

    /**
     * Gets the value of the selectListItems property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectListItems() {
        return selectListItems;
    }

    /**
     * Sets the value of the selectListItems property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectListItems(String value) {
        this.selectListItems = value;
    }

    /**
     * Gets the value of the selectListItemValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectListItemValue() {
        return selectListItemValue;
    }

    /**
     * Sets the value of the selectListItemValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectListItemValue(String value) {
        this.selectListItemValue = value;
    }

    /**
     * Gets the value of the selectListItemLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectListItemLabel() {
        return selectListItemLabel;
    }

    /**
     * Sets the value of the selectListItemLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectListItemLabel(String value) {
        this.selectListItemLabel = value;
    }

    /**
     * Gets the value of the query property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets the value of the query property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuery(String value) {
        this.query = value;
    }

    /**
     * Gets the value of the selectListItemExcludes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectListItemExcludes() {
        return selectListItemExcludes;
    }

    /**
     * Sets the value of the selectListItemExcludes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectListItemExcludes(String value) {
        this.selectListItemExcludes = value;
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
        // The same map object is returned on every call, so clearing it removes those attributes
        // from the output.
        return otherAttributes;
    }

}
