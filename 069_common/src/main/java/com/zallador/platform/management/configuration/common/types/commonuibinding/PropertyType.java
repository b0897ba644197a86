package com.zallador.platform.management.configuration.common.types.commonuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PropertyType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="PropertyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Text"/>
 *     &lt;enumeration value="FileUpload"/>
 *     &lt;enumeration value="LicenseUpload"/>
 *     &lt;enumeration value="TextBox"/>
 *     &lt;enumeration value="PasswordTextBox"/>
 *     &lt;enumeration value="TextArea"/>
 *     &lt;enumeration value="HyperLink"/>
 *     &lt;enumeration value="CheckBox"/>
 *     &lt;enumeration value="RadioButtonGroup"/>
 *     &lt;enumeration value="Button"/>
 *     &lt;enumeration value="DropDown"/>
 *     &lt;enumeration value="MultiSelectListBox"/>
 *     &lt;enumeration value="DualListBox"/>
 *     &lt;enumeration value="Table"/>
 *     &lt;enumeration value="DataGrid"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PropertyType")
@XmlEnum
public enum PropertyType {

    /**
     * Each constant carries its XML literal twice: once in the annotation that JAXB uses and once
     * in the value field that fromValue uses. Change both together, or the two lookups will
     * disagree.
     */
    @XmlEnumValue("Text")
    TEXT("Text"),
    @XmlEnumValue("FileUpload")
    FILE_UPLOAD("FileUpload"),
    @XmlEnumValue("LicenseUpload")
    LICENSE_UPLOAD("LicenseUpload"),
    @XmlEnumValue("TextBox")
    TEXT_BOX("TextBox"),
    @XmlEnumValue("PasswordTextBox")
    PASSWORD_TEXT_BOX("PasswordTextBox"),
    @XmlEnumValue("TextArea")
    TEXT_AREA("TextArea"),
    @XmlEnumValue("HyperLink")
    HYPER_LINK("HyperLink"),
    @XmlEnumValue("CheckBox")
    CHECK_BOX("CheckBox"),
    @XmlEnumValue("RadioButtonGroup")
    RADIO_BUTTON_GROUP("RadioButtonGroup"),
    @XmlEnumValue("Button")
    BUTTON("Button"),
    @XmlEnumValue("DropDown")
    DROP_DOWN("DropDown"),
    @XmlEnumValue("MultiSelectListBox")
    MULTI_SELECT_LIST_BOX("MultiSelectListBox"),
    @XmlEnumValue("DualListBox")
    DUAL_LIST_BOX("DualListBox"),
    @XmlEnumValue("Table")
    TABLE("Table"),
    @XmlEnumValue("DataGrid")
    DATA_GRID("DataGrid");
    /**
     * Holds the XML spelling, which differs from name(). For example, TEXT_BOX is written as
     * "TextBox".
     */
    private final String value;

    PropertyType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "textbox" fails. Unknown text and null both end in
     * IllegalArgumentException, and null input gives a null message.
     */
    public static PropertyType fromValue(String v) {
        for (PropertyType c: PropertyType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
