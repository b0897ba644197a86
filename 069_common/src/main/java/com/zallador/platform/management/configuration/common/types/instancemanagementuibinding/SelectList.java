package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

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
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;anyAttribute/&gt;
 *       &lt;attribute name=&quot;values&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;type&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;configurationTypeId&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;selectListItems&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;selectListItemValue&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;selectListItemLabel&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;query&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;selectListItemExcludes&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "selectList")
public class SelectList {

	/**
	 * This element has attributes only and no child content, so no propOrder is needed. Every
	 * field is a plain string, null when absent, and none of them is split or parsed here,
	 * including values and selectListItems.
	 */
	@XmlAttribute(name = "values")
	protected String values;
	/**
	 * type here is a free string, not the PropertyType enum used by Property, so its spelling is
	 * not checked on read.
	 */
	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "configurationTypeId")
	protected String configurationTypeId;
	@XmlAttribute(name = "selectListItems")
	protected String selectListItems;
	@XmlAttribute(name = "selectListItemValue")
	protected String selectListItemValue;
	@XmlAttribute(name = "selectListItemLabel")
	protected String selectListItemLabel;
	/**
	 * query is kept as text; nothing in this class parses or runs it.
	 */
	@XmlAttribute(name = "query")
	protected String query;
	@XmlAttribute(name = "selectListItemExcludes")
	protected String selectListItemExcludes;
	/**
	 * Catches attributes not listed above, keyed by QName including namespace. It is created at
	 * construction and never reassigned, so it is never null.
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
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValues(String value) {
		// Setters store the reference as given. A null value means the attribute is left out on
		// the next marshal.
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSelectListItemExcludes(String value) {
		this.selectListItemExcludes = value;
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
