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
This action is used to define a pop-up close action.


<p>Java class for popupCloseAction complex type.

<p>The following schema fragment specifies the expected content contained within this class.

<pre>
&lt;complexType name="popupCloseAction"&gt;
  &lt;complexContent&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
&lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
&lt;anyAttribute/&gt;
&lt;/restriction&gt;
  &lt;/complexContent&gt;
&lt;/complexType&gt;
</pre>

**/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name = "popupCloseAction")
public class PopupCloseAction
{

/**
 * Label is optional, so it may be null and is then left out when written.
 */
@XmlAttribute(name = "label")
protected String	label;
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
