/*
 * Lists the allowed values of a required attribute, each mapped to its exact XML text. "true" and
 * "Always" are distinct constants.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RequiredType")
@XmlEnum
public enum RequiredType {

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

	/**
	 * Matches case-sensitively: fromValue("OnEdit") gives ON_EDIT, but "True" or null throws
	 * IllegalArgumentException.
	 */
	public static RequiredType fromValue(String v) {
		for (RequiredType c : RequiredType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
