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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
The column definition used by table component.


<p>Java class for column complex type.

<p>The following schema fragment specifies the expected content contained within this class.

<pre>
&lt;complexType name="column"&gt;
  &lt;complexContent&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
&lt;sequence&gt;
&lt;element ref="lookupValues" minOccurs="0"/&gt;
&lt;any/&gt;
&lt;/sequence&gt;
&lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="label" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="width" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
&lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
&lt;attribute name="sort" type="sortType" /&gt;
&lt;attribute name="configurationDataView" type="accessType" /&gt;
&lt;attribute name="forceUniqueItemsSelection" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="editActionEnabled" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="editAction" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="typeAhead" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="cellSupportedCondition" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;anyAttribute/&gt;
&lt;/restriction&gt;
  &lt;/complexContent&gt;
&lt;/complexType&gt;
</pre>

**/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder = { "lookupValues", "any" })
@XmlRootElement(name = "column")
public class Column
{

// This field has no annotation, so field access binds it as a child element named after the field.
// It is first in propOrder, so it is written before any extra elements.
protected LookupValues	lookupValues;

// Child elements that match no typed field are kept here as DOM elements, so unknown content
// survives a read followed by a write.
@XmlAnyElement
protected List<Element>	any;

// Value and label are required by the schema. Nothing in this class enforces that, so they stay
// null until they are read or set.
@XmlAttribute(name = "value", required = true)
protected String		value;
@XmlAttribute(name = "label", required = true)
protected String		label;
// Width and order are Integer rather than int, so an absent attribute stays null and is left out
// on write instead of appearing as 0.
@XmlAttribute(name = "width")
protected Integer		width;
@XmlAttribute(name = "order")
protected Integer		order;
// The sort and configurationDataView attributes must use the spellings of their enum types. This
// class does not convert other text.
@XmlAttribute(name = "sort")
protected SortType		sort;
@XmlAttribute(name = "configurationDataView")
protected AccessType	configurationDataView;
// These flag-like attributes are plain strings. No boolean or enum parsing happens here, so
// whatever text was read is written back unchanged.
@XmlAttribute(name = "forceUniqueItemsSelection")
protected String		forceUniqueItemsSelection;
@XmlAttribute(name = "editActionEnabled")
protected String		editActionEnabled;
@XmlAttribute(name = "editAction")
protected String		editAction;
@XmlAttribute(name = "visible")
protected String		visible;
@XmlAttribute(name = "typeAhead")
protected String		typeAhead;
@XmlAttribute(name = "cellSupportedCondition")
protected String		cellSupportedCondition;
// Attributes not bound above are stored here, keyed by qualified name. The map is created with the
// object, so the getter never returns null.
@XmlAnyAttribute
private Map<QName, String> otherAttributes = new HashMap<QName, String>();


/**
Gets the value of the lookupValues property.

@return\
possible object is
{@link LookupValues }

**/
public LookupValues getLookupValues()
{
	return this.lookupValues;
}


/**
Sets the value of the lookupValues property.

@param value\
allowed object is
{@link LookupValues }

**/
public void setLookupValues(final LookupValues value)
{
	this.lookupValues = value;
}


/**
Gets the value of the any property.

<p> This accessor method returns a reference to the live list,
not a snapshot. Therefore any modification you make to the
returned list will be present inside the JAXB object.
This is why there is not a <CODE>set</CODE> method for the any property.

<p> For example, to add a new item, do as follows:
<pre>
getAny().add(newItem);
</pre>


<p>
Objects of the following type(s) are allowed in the list
{@link Element }
{@link Object }


@return
The value of the any property.
**/
public List<Element> getAny()
{
	// The list is created on first access. Later calls return the same list, so items added
	// through it are kept and marshalled.
	if(this.any == null)
		this.any = new ArrayList<Element>();
	return this.any;
}


/**
Gets the value of the value property.

@return\
possible object is
{@link String }

**/
public String getValue()
{
	return this.value;
}


/**
Sets the value of the value property.

@param value\
allowed object is
{@link String }

**/
public void setValue(final String value)
{
	this.value = value;
}


/**
Gets the value of the label property.

@return\
possible object is
{@link String }

**/
public String getLabel()
{
	return this.label;
}


/**
Sets the value of the label property.

@param value\
allowed object is
{@link String }

**/
public void setLabel(final String value)
{
	this.label = value;
}


/**
Gets the value of the width property.

@return\
possible object is
{@link Integer }

**/
public Integer getWidth()
{
	return this.width;
}


/**
Sets the value of the width property.

@param value\
allowed object is
{@link Integer }

**/
public void setWidth(final Integer value)
{
	this.width = value;
}


/**
Gets the value of the order property.

@return\
possible object is
{@link Integer }

**/
public Integer getOrder()
{
	return this.order;
}


/**
Sets the value of the order property.

@param value\
allowed object is
{@link Integer }

**/
public void setOrder(final Integer value)
{
	this.order = value;
}


/**
Gets the value of the sort property.

@return\
possible object is
{@link SortType }

**/
public SortType getSort()
{
	return this.sort;
}


/**
Sets the value of the sort property.

@param value\
allowed object is
{@link SortType }

**/
public void setSort(final SortType value)
{
	this.sort = value;
}


/**
Gets the value of the configurationDataView property.

@return\
possible object is
{@link AccessType }

**/
public AccessType getConfigurationDataView()
{
	return this.configurationDataView;
}


/**
Sets the value of the configurationDataView property.

@param value\
allowed object is
{@link AccessType }

**/
public void setConfigurationDataView(final AccessType value)
{
	this.configurationDataView = value;
}


/**
Gets the value of the forceUniqueItemsSelection property.

@return\
possible object is
{@link String }

**/
public String getForceUniqueItemsSelection()
{
	return this.forceUniqueItemsSelection;
}


/**
Sets the value of the forceUniqueItemsSelection property.

@param value\
allowed object is
{@link String }

**/
public void setForceUniqueItemsSelection(final String value)
{
	this.forceUniqueItemsSelection = value;
}


/**
Gets the value of the editActionEnabled property.

@return\
possible object is
{@link String }

**/
public String getEditActionEnabled()
{
	return this.editActionEnabled;
}


/**
Sets the value of the editActionEnabled property.

@param value\
allowed object is
{@link String }

**/
public void setEditActionEnabled(final String value)
{
	this.editActionEnabled = value;
}


/**
Gets the value of the editAction property.

@return\
possible object is
{@link String }

**/
public String getEditAction()
{
	return this.editAction;
}


/**
Sets the value of the editAction property.

@param value\
allowed object is
{@link String }

**/
public void setEditAction(final String value)
{
	this.editAction = value;
}


/**
Gets the value of the visible property.

@return\
possible object is
{@link String }

**/
public String getVisible()
{
	return this.visible;
}


/**
Sets the value of the visible property.

@param value\
allowed object is
{@link String }

**/
public void setVisible(final String value)
{
	this.visible = value;
}


/**
Gets the value of the typeAhead property.

@return\
possible object is
{@link String }

**/
public String getTypeAhead()
{
	return this.typeAhead;
}


/**
Sets the value of the typeAhead property.

@param value\
allowed object is
{@link String }

**/
public void setTypeAhead(final String value)
{
	this.typeAhead = value;
}


/**
Gets the value of the cellSupportedCondition property.

@return\
possible object is
{@link String }

**/
public String getCellSupportedCondition()
{
	return this.cellSupportedCondition;
}


/**
Sets the value of the cellSupportedCondition property.

@param value\
allowed object is
{@link String }

**/
public void setCellSupportedCondition(final String value)
{
	this.cellSupportedCondition = value;
}


/**
Gets a map that contains attributes that aren't bound to any typed property on this class.

<p>
the map is keyed by the name of the attribute and
the value is the string value of the attribute.

the map returned by this method is live, and you can add new attribute
by updating the map directly. Because of this design, there's no setter.


@return
always non-null
**/
public Map<QName, String> getOtherAttributes()
{
	// The live map is returned, so entries put into it are written as attributes on the next
	// marshal.
	return this.otherAttributes;
}

}
