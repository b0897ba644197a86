package com.zallador.platform.management.configuration.common.configurationuibinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PropertyType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="PropertyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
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
 *     &lt;enumeration value="FileUpload"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PropertyType")
@XmlEnum
public enum PropertyType {

    /**
     * Each constant carries its exact XML spelling. JAXB reads and writes the XmlEnumValue text,
     * so renaming a Java constant leaves the XML unchanged, but editing a string changes which
     * documents are accepted.
     */
    @XmlEnumValue("TextBox")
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
    TABLE("Table"), @XmlEnumValue("FileUpload")
    FILE_UPLOAD("FileUpload");
    private final String value;

    private PropertyType(String v) {
        value = v;
    }

    /**
     * Returns the XML spelling, for example "TextBox" for TEXT_BOX, not the Java constant name.
     */
    public String value() {
        return value;
    }

    /**
     * Matches the XML text case-sensitively. "TextBox" gives TEXT_BOX, but "textbox" throws
     * IllegalArgumentException with the input as its message. A null input also throws, because no
     * constant equals null.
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
