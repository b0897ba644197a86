/*
 * Lists the allowed values of a visible attribute, each paired with its exact XML text. "false"
 * and "Never" are separate constants, as are "true" and "Always".
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VisibilityType")
@XmlEnum
public enum VisibilityType {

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

	/**
	 * Linear, case-sensitive search: fromValue("OnCondition") gives ON_CONDITION, while
	 * "oncondition" or null throws IllegalArgumentException with v as the message.
	 */
	public static VisibilityType fromValue(String v) {
		for (VisibilityType c : VisibilityType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
