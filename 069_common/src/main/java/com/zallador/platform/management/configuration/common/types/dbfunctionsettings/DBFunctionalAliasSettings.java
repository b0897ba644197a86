package com.zallador.platform.management.configuration.common.types.dbfunctionsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Function"/>
 *         &lt;element ref="{}ExtendedProperties" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "function",
        "extendedProperties"
})
@XmlRootElement(name = "DBFunctionalAliasSettings")
public class DBFunctionalAliasSettings {

    // Function is required by the schema. The setter still accepts null, and a null field is left
    // out when marshalling.
    @XmlElement(name = "Function", required = true)
    protected Function function;
    // ExtendedProperties is optional (minOccurs 0), so this stays null when the element is absent.
    // The propOrder above always writes it after Function.
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;

    /**
     * Gets the value of the function property.
     *
     * @return possible object is
     * {@link Function }
     */
    public Function getFunction() {
        return function;
    }

    /**
     * Sets the value of the function property.
     *
     * @param value allowed object is
     *              {@link Function }
     */
    public void setFunction(Function value) {
        this.function = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     *
     * @return possible object is
     * {@link ExtendedProperties }
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     *
     * @param value allowed object is
     *              {@link ExtendedProperties }
     */
    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

}
