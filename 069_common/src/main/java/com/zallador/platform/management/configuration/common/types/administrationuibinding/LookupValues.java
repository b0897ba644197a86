package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
Contains a list of lookupValue which is used as a lookup source of a component.


<p>Java class for lookupValues complex type.

<p>The following schema fragment specifies the expected content contained within this class.

<pre>
&lt;complexType name="lookupValues"&gt;
  &lt;complexContent&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
&lt;sequence&gt;
&lt;element ref="lookupValue" maxOccurs="unbounded" minOccurs="0"/&gt;
&lt;any/&gt;
&lt;/sequence&gt;
&lt;/restriction&gt;
  &lt;/complexContent&gt;
&lt;/complexType&gt;
</pre>

**/

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder = { "lookupValues", "any" })
@XmlRootElement(name = "lookupValues")
public class LookupValues
{

// Each repeated lookupValue child is collected into this list in document order. The element name
// differs from the field name.
@XmlElement(name = "lookupValue")
protected List<LookupValue>	lookupValues;

// Child elements that match no typed field are kept here as DOM elements, so they survive a read
// followed by a write.
@XmlAnyElement
protected List<Element>		any;


/**
Gets the value of the lookupValues property.

<p> This accessor method returns a reference to the live list,
not a snapshot. Therefore any modification you make to the
returned list will be present inside the JAXB object.
This is why there is not a <CODE>set</CODE> method for the lookupValues property.

<p> For example, to add a new item, do as follows:
<pre>
getLookupValues().add(newItem);
</pre>


<p>
Objects of the following type(s) are allowed in the list
{@link LookupValue }


@return
The value of the lookupValues property.
**/
public List<LookupValue> getLookupValues()
{
	// The list is created on first access. Later calls return the same list, so added values are
	// kept.
	if(this.lookupValues == null)
		this.lookupValues = new ArrayList<LookupValue>();
	return this.lookupValues;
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
{@link Element}
{@link java.lang.Object}


@return
The value of the any property.
**/
public List<Element> getAny()
{
	// The list is created lazily, as above. The same list is returned every time, so direct
	// additions persist.
	if(this.any == null)
		this.any = new ArrayList<Element>();
	return this.any;
}

}
