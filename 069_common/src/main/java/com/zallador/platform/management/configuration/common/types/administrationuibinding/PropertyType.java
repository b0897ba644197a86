/*
 * Lists the allowed values of a property's type attribute, each constant paired with its exact XML
 * text. JAXB uses the XmlEnumValue text when reading and writing, and value and fromValue convert
 * between a constant and its text by hand.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PropertyType")
@XmlEnum
public enum PropertyType {

	@XmlEnumValue("Text")
	TEXT("Text"), @XmlEnumValue("FileUpload")
	FILE_UPLOAD("FileUpload"), @XmlEnumValue("LicenseUpload")
	LICENSE_UPLOAD("LicenseUpload"), @XmlEnumValue("TextBox")
	TEXT_BOX("TextBox"), @XmlEnumValue("PasswordTextBox")
	PASSWORD_TEXT_BOX("PasswordTextBox"), @XmlEnumValue("TextArea")
	TEXT_AREA("TextArea"), @XmlEnumValue("HyperLink")
	HYPER_LINK("HyperLink"), @XmlEnumValue("CheckBox")
	CHECK_BOX("CheckBox"), @XmlEnumValue("RadioButtonGroup")
	RADIO_BUTTON_GROUP("RadioButtonGroup"), @XmlEnumValue("Button")
	BUTTON("Button"), @XmlEnumValue("DropDown")
	DROP_DOWN("DropDown"), @XmlEnumValue("MultiSelectListBox")
	MULTI_SELECT_LIST_BOX("MultiSelectListBox"), @XmlEnumValue("DualListBox")
	DUAL_LIST_BOX("DualListBox"), @XmlEnumValue("Table")
	TABLE("Table"), @XmlEnumValue("DataGrid")
	DATA_GRID("DataGrid");
	private final String value;

	PropertyType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants in declaration order for text equal to v. fromValue("TextBox") gives
	 * TEXT_BOX, while "textbox" or null throws IllegalArgumentException carrying v.
	 */
	public static PropertyType fromValue(String v) {
		for (PropertyType c : PropertyType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
