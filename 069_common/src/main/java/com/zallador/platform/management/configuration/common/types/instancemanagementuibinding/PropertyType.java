package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PropertyType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;PropertyType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;Text&quot;/&gt;
 *     &lt;enumeration value=&quot;FileUpload&quot;/&gt;
 *     &lt;enumeration value=&quot;LicenseUpload&quot;/&gt;
 *     &lt;enumeration value=&quot;TextBox&quot;/&gt;
 *     &lt;enumeration value=&quot;PasswordTextBox&quot;/&gt;
 *     &lt;enumeration value=&quot;TextArea&quot;/&gt;
 *     &lt;enumeration value=&quot;HyperLink&quot;/&gt;
 *     &lt;enumeration value=&quot;CheckBox&quot;/&gt;
 *     &lt;enumeration value=&quot;RadioButtonGroup&quot;/&gt;
 *     &lt;enumeration value=&quot;Button&quot;/&gt;
 *     &lt;enumeration value=&quot;DropDown&quot;/&gt;
 *     &lt;enumeration value=&quot;MultiSelectListBox&quot;/&gt;
 *     &lt;enumeration value=&quot;DualListBox&quot;/&gt;
 *     &lt;enumeration value=&quot;Table&quot;/&gt;
 *     &lt;enumeration value=&quot;DataGrid&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "PropertyType")
@XmlEnum
public enum PropertyType {

	/**
	 * Each constant carries its XML spelling twice, in the annotation and in the constructor
	 * argument, and the two must stay equal. JAXB reads the annotation, while fromValue reads the
	 * field.
	 */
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

	public static PropertyType fromValue(String v) {
		// This is a case-sensitive match on the XML spelling. For example, "TextBox" gives
		// TEXT_BOX, but "textbox" or "TEXT_BOX" throws IllegalArgumentException; null matches
		// nothing and throws too.
		for (PropertyType c : PropertyType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
