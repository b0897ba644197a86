package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RequiredType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;RequiredType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;true&quot;/&gt;
 *     &lt;enumeration value=&quot;Always&quot;/&gt;
 *     &lt;enumeration value=&quot;false&quot;/&gt;
 *     &lt;enumeration value=&quot;Never&quot;/&gt;
 *     &lt;enumeration value=&quot;OnEdit&quot;/&gt;
 *     &lt;enumeration value=&quot;OnCreate&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "RequiredType")
@XmlEnum
public enum RequiredType {

	/**
	 * "true" and "Always" are separate constants, as are "false" and "Never". Nothing here treats
	 * them as equal, and each marshals back to its own spelling.
	 */
	@XmlEnumValue("true")
	TRUE("true"), @XmlEnumValue("Always")
	ALWAYS("Always"), @XmlEnumValue("false")
	FALSE("false"), @XmlEnumValue("Never")
	NEVER("Never"), @XmlEnumValue("OnEdit")
	ON_EDIT("OnEdit"), @XmlEnumValue("OnCreate")
	ON_CREATE("OnCreate");
	private final String value;

	RequiredType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static RequiredType fromValue(String v) {
		// This is a case-sensitive exact match, so "True", an unknown value or null throws
		// IllegalArgumentException.
		for (RequiredType c : RequiredType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
