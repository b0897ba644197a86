package com.zallador.platform.management.configuration.common.types.log4j_nons;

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
 * The <b>Appender</b> element takes the following parameters:
 * 
 * <table border="1" cellpadding="4">
 * <tr> <th>Attribute</th> <th>Description</th>
 * <tr>
 * <td>name</td><td>The name of the appender which is referenced from other
 * parts of the configuration file.</td>
 * </tr>
 * <tr>
 * <td>class</td><td>The fully qualified name of the appender class to use. The
 * class must implement the <code>org.apache.log4j.Appender</code> interface.
 * </table>
 * 
 * 
 * <p>
 * Java content class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}errorHandler" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}param" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}layout" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}filter" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}appender-ref" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "errorHandler", "param", "layout", "filter", "appenderRef" })
@XmlRootElement(name = "appender")
public class Appender {

    // Children are written in propOrder order: error handler, params, layout, filters, appender
    // references. Changing propOrder changes the element order in the output and can break
    // validation against the schema's sequence.
    protected ErrorHandler errorHandler;
    protected List<Param> param;
    protected Layout layout;
    protected List<Filter> filter;
    // The name is given explicitly because appender-ref contains a hyphen.
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // The name is this appender's XML ID, so it must be unique within one document; it is the
    // value that references to an appender resolve to. On reading, CollapsedStringAdapter trims
    // the ends and collapses inner whitespace runs to a single space. For example, "  file   out "
    // is read as "file out". Values set from Java are written unchanged.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    // The fully qualified appender class name, kept as text. The field is named clazz because
    // class is reserved in Java.
    @XmlAttribute(name = "class", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;

    /**
     * Gets the value of the errorHandler property.
     * 
     * @return
     *     possible object is
     *     {@link ErrorHandler }
     *     
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Sets the value of the errorHandler property.
     * 
     * @param value
     *     allowed object is
     *     {@link ErrorHandler }
     *     
     */
    public void setErrorHandler(ErrorHandler value) {
        this.errorHandler = value;
    }

    /**
     * Gets the value of the param property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the param property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getParam().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Param }
     * 
     * 
     */
    public List<Param> getParam() {
        // The list is created on first use. It is returned live, so added params become part of
        // this appender.
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    /**
     * Gets the value of the layout property.
     * 
     * @return
     *     possible object is
     *     {@link Layout }
     *     
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Layout }
     *     
     */
    public void setLayout(Layout value) {
        this.layout = value;
    }

    /**
     * Gets the value of the filter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the filter property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getFilter().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Filter }
     * 
     * 
     */
    public List<Filter> getFilter() {
        // Filters are written in list order, so their order in the list is their order in the
        // output.
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

    /**
     * Gets the value of the appenderRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the appenderRef property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAppenderRef().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AppenderRef }
     * 
     * 
     */
    public List<AppenderRef> getAppenderRef() {
        // An appender can hold any number of appender references, unlike ErrorHandler, which
        // allows at most one.
        if (appenderRef == null) {
            appenderRef = new ArrayList<AppenderRef>();
        }
        return this.appenderRef;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the clazz property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

}
