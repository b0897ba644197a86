/*
 * Binds the XML element named selectList, which holds only attributes, to a Java object through
 * JAXB field access. Each named attribute is a plain string stored as read, with no parsing or
 * validation, and attributes that no field claims are collected in otherAttributes. Nothing in the
 * class links one attribute to another.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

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
 * No propOrder is given because the element has no child elements to order. The empty type name
 * makes the type anonymous, and the root element annotation lets a selectList be unmarshalled on
 * its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "selectList")
public class SelectList {

	/**
	 * Each attribute is optional. An absent one leaves its field null, so any getter here can
	 * return null.
	 */
	@XmlAttribute(name = "values")
	protected String values;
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
	@XmlAttribute(name = "query")
	protected String query;
	@XmlAttribute(name = "selectListItemExcludes")
	protected String selectListItemExcludes;
	/**
	 * Created with the object and reached only through getOtherAttributes, which returns the map
	 * itself.
	 */
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public String getValues() {
		return values;
	}

	public void setValues(String value) {
		this.values = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getConfigurationTypeId() {
		return configurationTypeId;
	}

	public void setConfigurationTypeId(String value) {
		this.configurationTypeId = value;
	}

	public String getSelectListItems() {
		return selectListItems;
	}

	public void setSelectListItems(String value) {
		this.selectListItems = value;
	}

	public String getSelectListItemValue() {
		return selectListItemValue;
	}

	public void setSelectListItemValue(String value) {
		this.selectListItemValue = value;
	}

	public String getSelectListItemLabel() {
		return selectListItemLabel;
	}

	public void setSelectListItemLabel(String value) {
		this.selectListItemLabel = value;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String value) {
		this.query = value;
	}

	public String getSelectListItemExcludes() {
		return selectListItemExcludes;
	}

	public void setSelectListItemExcludes(String value) {
		this.selectListItemExcludes = value;
	}

	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}

}
