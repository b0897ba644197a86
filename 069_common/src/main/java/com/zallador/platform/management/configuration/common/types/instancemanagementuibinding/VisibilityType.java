package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for VisibilityType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;VisibilityType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;false&quot;/&gt;
 *     &lt;enumeration value=&quot;Never&quot;/&gt;
 *     &lt;enumeration value=&quot;OnView&quot;/&gt;
 *     &lt;enumeration value=&quot;OnEdit&quot;/&gt;
 *     &lt;enumeration value=&quot;OnCreate&quot;/&gt;
 *     &lt;enumeration value=&quot;true&quot;/&gt;
 *     &lt;enumeration value=&quot;Always&quot;/&gt;
 *     &lt;enumeration value=&quot;OnCondition&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "VisibilityType")
@XmlEnum
public enum VisibilityType {

	/**
	 * "false" and "Never" are distinct constants, as are "true" and "Always". Each keeps its own
	 * spelling on marshal, and nothing here treats them as equal.
	 */
	@XmlEnumValue("false")
	FALSE("false"), @XmlEnumValue("Never")
	NEVER("Never"), @XmlEnumValue("OnView")
	ON_VIEW("OnView"), @XmlEnumValue("OnEdit")
	ON_EDIT("OnEdit"), @XmlEnumValue("OnCreate")
	ON_CREATE("OnCreate"), @XmlEnumValue("true")
	TRUE("true"), @XmlEnumValue("Always")
	ALWAYS("Always"), @XmlEnumValue("OnCondition")
	ON_CONDITION("OnCondition");
	private final String value;

	VisibilityType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static VisibilityType fromValue(String v) {
		// This is a case-sensitive exact match. An unknown value or null throws
		// IllegalArgumentException with the input as its message.
		for (VisibilityType c : VisibilityType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
