/*
 * Sort directions whose XML text is the constant name. fromValue("ASC") gives ASC, and "asc"
 * throws IllegalArgumentException from valueOf.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SortType")
@XmlEnum
public enum SortType {

	ASC, DESC, NONE;

	public String value() {
		return name();
	}

	public static SortType fromValue(String v) {
		return valueOf(v);
	}

}
