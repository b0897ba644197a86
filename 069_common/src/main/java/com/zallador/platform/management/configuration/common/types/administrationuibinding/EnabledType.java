package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
<p>Java class for EnabledType.

<p>The following schema fragment specifies the expected content contained within this class.
<pre>
&lt;simpleType name="EnabledType"&gt;
&lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
&lt;enumeration value="false"/&gt;
&lt;enumeration value="Never"/&gt;
&lt;enumeration value="OnEdit"/&gt;
&lt;enumeration value="OnCreate"/&gt;
&lt;enumeration value="OnCondition"/&gt;
&lt;enumeration value="true"/&gt;
&lt;enumeration value="Default"/&gt;
&lt;/restriction&gt;
&lt;/simpleType&gt;
</pre>

**/
@XmlType(name="EnabledType")
@XmlEnum
public enum EnabledType
{

/**
 * The XML spellings mix cases, as in "false" and "Never". The XML text must be used, not the
 * constant name.
 */
@XmlEnumValue("false")
FALSE("false"),
@XmlEnumValue("Never")
NEVER("Never"),
@XmlEnumValue("OnEdit")
ON_EDIT("OnEdit"),
@XmlEnumValue("OnCreate")
ON_CREATE("OnCreate"),
@XmlEnumValue("OnCondition")
ON_CONDITION("OnCondition"),
@XmlEnumValue("true")
TRUE("true"),
@XmlEnumValue("Default")
DEFAULT("Default");
private final String	value;


EnabledType(final String v)
{
	this.value = v;
}


public String value()
{
	return this.value;
}


public static EnabledType fromValue(final String v)
{
	for(final EnabledType c : EnabledType.values())
	{
		// The match is exact and case sensitive, so "True" matches no constant.
		if(c.value.equals(v))
			return c;
	}
	// A null or unknown value matches no constant and ends here.
	throw new IllegalArgumentException(v);
}

}
