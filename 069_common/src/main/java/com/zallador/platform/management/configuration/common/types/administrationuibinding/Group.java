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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
A group is view partition which contains a list of property. Properties are assigned to a group and are then rendered by a layout.


<p>Java class for group complex type.

<p>The following schema fragment specifies the expected content contained within this class.

<pre>
&lt;complexType name="group"&gt;
  &lt;complexContent&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
&lt;sequence&gt;
&lt;element ref="property" maxOccurs="unbounded" minOccurs="0"/&gt;
&lt;any/&gt;
&lt;/sequence&gt;
&lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="layout" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="groupRef" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" /&gt;
&lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;anyAttribute/&gt;
&lt;/restriction&gt;
  &lt;/complexContent&gt;
&lt;/complexType&gt;
</pre>

**/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder = { "properties", "any" })
@XmlRootElement(name = "group")
public class Group
{

// Each repeated property child is collected into this list in document order.
@XmlElement(name = "property")
protected List<Property>	properties;

// This field is a single element rather than a list, so it holds at most one child that matches no
// typed field.
@XmlAnyElement
protected Element			any;

@XmlAttribute(name = "name")
protected String			name;
@XmlAttribute(name = "layout")
protected String			layout;
// The group reference is kept as text. Nothing in this class looks up the referenced group.
@XmlAttribute(name = "groupRef")
protected String			groupRef;
// Order is an Integer so that an absent attribute stays null and is left out on write.
@XmlAttribute(name = "order")
protected Integer			order;
@XmlAttribute(name = "label")
protected String			label;
// Attributes not bound above are stored here, keyed by qualified name. The map is created eagerly
// so it is never null.
@XmlAnyAttribute
private Map<QName, String>	otherAttributes	= new HashMap<QName, String>();


/**
Gets the value of the properties property.

<p> This accessor method returns a reference to the live list,
not a snapshot. Therefore any modification you make to the
returned list will be present inside the JAXB object.
This is why there is not a <CODE>set</CODE> method for the properties property.

<p> For example, to add a new item, do as follows:
<pre>
getProperties().add(newItem);
</pre>


<p>
Objects of the following type(s) are allowed in the list
{@link Property }


@return
The value of the properties property.
**/
public List<Property> getProperties()
{
	// The list is created on first access. The same list is returned afterwards, so added
	// properties are kept and written.
	if(this.properties == null)
		this.properties = new ArrayList<Property>();
	return this.properties;
}


/**
Gets the value of the any property.

@return\
possible object is
{@link Element }

**/
public Element getAny()
{
	return this.any;
}


/**
Sets the value of the any property.

@param value\
allowed object is
{@link Element }

**/
public void setAny(final Element value)
{
	// This replaces any extra element held before. Passing null drops it from the output.
	this.any = value;
}


/**
Gets the value of the name property.

@return\
possible object is
{@link String }

**/
public String getName()
{
	return this.name;
}


/**
Sets the value of the name property.

@param value\
allowed object is
{@link String }

**/
public void setName(final String value)
{
	this.name = value;
}


/**
Gets the value of the layout property.

@return\
possible object is
{@link String }

**/
public String getLayout()
{
	return this.layout;
}


/**
Sets the value of the layout property.

@param value\
allowed object is
{@link String }

**/
public void setLayout(final String value)
{
	this.layout = value;
}


/**
Gets the value of the groupRef property.

@return\
possible object is
{@link String }

**/
public String getGroupRef()
{
	return this.groupRef;
}


/**
Sets the value of the groupRef property.

@param value\
allowed object is
{@link String }

**/
public void setGroupRef(final String value)
{
	this.groupRef = value;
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
