package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SortType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;SortType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;ASC&quot;/&gt;
 *     &lt;enumeration value=&quot;DESC&quot;/&gt;
 *     &lt;enumeration value=&quot;NONE&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "SortType")
@XmlEnum
public enum SortType {

	/**
	 * With no XmlEnumValue, the XML text is the constant name, and renaming a constant changes the
	 * accepted XML.
	 */
	ASC, DESC, NONE;

	public String value() {
		return name();
	}

	public static SortType fromValue(String v) {
		// valueOf is case-sensitive: "asc" throws IllegalArgumentException, and null throws
		// NullPointerException.
		return valueOf(v);
	}

}
