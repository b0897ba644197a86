package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the order of child elements when marshalling. Moving entries changes the XML
 * that is produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "errorHandler",
        "param",
        "layout",
        "filter",
        "appenderRef"
})
@XmlRootElement(name = "appender")
public class Appender {

    // With FIELD access, unannotated fields are bound as child elements named after the field.
    protected ErrorHandler errorHandler;
    protected List<Param> param;
    protected Layout layout;
    protected List<Filter> filter;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // The name is an XML ID, so it must be unique among ID values in the document.
    // CollapsedStringAdapter trims the value and collapses inner whitespace, so " a  b " reads as
    // "a b".
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    // The field is named clazz because class is a Java keyword. The XML attribute is still class.
    @XmlAttribute(name = "class", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;

    /**
     * Gets the value of the errorHandler property.
     *
     * @return possible object is
     * {@link ErrorHandler }
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets the value of the errorHandler property.
     *
     * @param value allowed object is
     *              {@link ErrorHandler }
     */
    public void setErrorHandler(ErrorHandler value) {
        this.errorHandler = value;
    }

    /**
     * Gets the value of the param property.
     */
    public List<Param> getParam() {
        // The list is created on first access and returned live. There is no setter, so callers
        // change params through this list.
        if (param == null) {
            param = new ArrayList<>();
        }
        return this.param;
    }

    /**
     * Gets the value of the layout property.
     *
     * @return possible object is
     * {@link Layout }
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     *
     * @param value allowed object is
     *              {@link Layout }
     */
    public void setLayout(Layout value) {
        this.layout = value;
    }

    /**
     * Gets the value of the filter property.
     */
    public List<Filter> getFilter() {
        // Created on first access and returned live, like the param list.
        if (filter == null) {
            filter = new ArrayList<>();
        }
        return this.filter;
    }

    /**
     * Gets the value of the appenderRef property.
     */
    public List<AppenderRef> getAppenderRef() {
        // Created on first access and returned live, like the param list.
        if (appenderRef == null) {
            appenderRef = new ArrayList<>();
        }
        return this.appenderRef;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the clazz property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

}
