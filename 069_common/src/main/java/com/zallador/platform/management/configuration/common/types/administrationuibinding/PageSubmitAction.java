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
This action is used to define a page submit action.


<p>Java class for pageSubmitAction complex type.

<p>The following schema fragment specifies the expected content contained within this class.

<pre>
&lt;complexType name="pageSubmitAction"&gt;
  &lt;complexContent&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
&lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="params" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="method" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;attribute name="url" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;anyAttribute/&gt;
&lt;/restriction&gt;
  &lt;/complexContent&gt;
&lt;/complexType&gt;
</pre>

**/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name = "pageSubmitAction")
public class PageSubmitAction
{

/**
 * Every attribute of this action is optional, so any getter may return null. Null attributes are
 * left out when written.
 */
@XmlAttribute(name = "label")
protected String	label;
/**
 * Params, method and url are held as plain text. Nothing in this class checks, splits or parses
 * them.
 */
@XmlAttribute(name = "params")
protected String	params;
@XmlAttribute(name = "method")
protected String	method;
@XmlAttribute(name = "url")
protected String	url;
/**
 * Attributes not bound above are stored here, keyed by qualified name. The map is created eagerly
 * so it is never null.
 */
@XmlAnyAttribute
private Map<QName, String> otherAttributes = new HashMap<QName, String>();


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
Gets the value of the params property.

@return\
possible object is
{@link String }

**/
public String getParams()
{
	return this.params;
}


/**
Sets the value of the params property.

@param value\
allowed object is
{@link String }

**/
public void setParams(final String value)
{
	this.params = value;
}


/**
Gets the value of the method property.

@return\
possible object is
{@link String }

**/
public String getMethod()
{
	return this.method;
}


/**
Sets the value of the method property.

@param value\
allowed object is
{@link String }

**/
public void setMethod(final String value)
{
	this.method = value;
}


/**
Gets the value of the url property.

@return\
possible object is
{@link String }

**/
public String getUrl()
{
	return this.url;
}


/**
Sets the value of the url property.

@param value\
allowed object is
{@link String }

**/
public void setUrl(final String value)
{
	this.url = value;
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
	// The live map is returned, so changes to it show up when this action is next marshalled.
	return this.otherAttributes;
}

}
