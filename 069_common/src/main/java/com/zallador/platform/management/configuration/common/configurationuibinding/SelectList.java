package com.zallador.platform.management.configuration.common.configurationuibinding;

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
 *       &lt;attribute name="values" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="configurationTypeId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItems" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemLabel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="query" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="selectListItemExcludes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute processContents='lax'/>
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
     * Every attribute of selectList is plain text, and none of them is parsed or checked here.
     * "values" is a single string, and any splitting into several values is left to callers.
     */
    @XmlAttribute(name = "values")
    protected String values;
    /**
     * Free text here, unlike Property.type, which is limited to the PropertyType constants. Any
     * string is accepted, including one that matches no known kind.
     */
    @XmlAttribute(name = "type")
    protected String type;
    /**
     * Null when absent. Nothing here checks that it names an existing configuration type.
     */
    @XmlAttribute(name = "configurationTypeId")
    protected String configurationTypeId;
    /**
     * Held as one string like values. No list structure is imposed by this class.
     */
    @XmlAttribute(name = "selectListItems")
    protected String selectListItems;
    @XmlAttribute(name = "selectListItemValue")
    protected String selectListItemValue;
    @XmlAttribute(name = "selectListItemLabel")
    protected String selectListItemLabel;
    /**
     * Kept as raw text and never evaluated here. Null means the attribute was absent.
     */
    @XmlAttribute(name = "query")
    protected String query;
    /**
     * A single string. Any separator rules for several excludes belong to the code that reads it.
     */
    @XmlAttribute(name = "selectListItemExcludes")
    protected String selectListItemExcludes;
    /**
     * Holds attributes not bound to a field above, keyed by qualified name. It is created with the
     * object and never replaced, so the getter always returns the same non-null map.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the values property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValues() {
        return values;
    }

    /**
     * Sets the value of the values property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValues(String value) {
        this.values = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the configurationTypeId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getConfigurationTypeId() {
        return configurationTypeId;
    }

    /**
     * Sets the value of the configurationTypeId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setConfigurationTypeId(String value) {
        this.configurationTypeId = value;
    }

    /**
     * Gets the value of the selectListItems property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelectListItems() {
        return selectListItems;
    }

    /**
     * Sets the value of the selectListItems property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelectListItems(String value) {
        this.selectListItems = value;
    }

    /**
     * Gets the value of the selectListItemValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelectListItemValue() {
        return selectListItemValue;
    }

    /**
     * Sets the value of the selectListItemValue property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelectListItemValue(String value) {
        this.selectListItemValue = value;
    }

    /**
     * Gets the value of the selectListItemLabel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelectListItemLabel() {
        return selectListItemLabel;
    }

    /**
     * Sets the value of the selectListItemLabel property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelectListItemLabel(String value) {
        this.selectListItemLabel = value;
    }

    /**
     * Gets the value of the query property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets the value of the query property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQuery(String value) {
        this.query = value;
    }

    /**
     * Gets the value of the selectListItemExcludes property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSelectListItemExcludes() {
        return selectListItemExcludes;
    }

    /**
     * Sets the value of the selectListItemExcludes property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSelectListItemExcludes(String value) {
        this.selectListItemExcludes = value;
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
        // Live map: changes here are written out on the next marshal.
        return otherAttributes;
    }

}
