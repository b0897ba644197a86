package com.zallador.platform.management.configuration.common.types.log4j_nons;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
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
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}param" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}root-ref" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}logger-ref" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}appender-ref" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="class" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "param", "rootRef", "loggerRef", "appenderRef" })
@XmlRootElement(name = "errorHandler")
public class ErrorHandler {

    // Children are written in propOrder order: params, root reference, logger references, appender
    // reference. Only params and logger references repeat. Root and appender references are single
    // optional elements.
    protected List<Param> param;
    // RootRef has no content, so only its presence matters. Null means the element is absent.
    @XmlElement(name = "root-ref")
    protected RootRef rootRef;
    @XmlElement(name = "logger-ref")
    protected List<LoggerRef> loggerRef;
    // A single field, not a list: setting a new reference replaces the old one. Appender and Root
    // hold lists of appender references instead.
    @XmlElement(name = "appender-ref")
    protected AppenderRef appenderRef;
    // The field is named clazz because class is reserved in Java. The schema requires it, but
    // nothing here enforces that.
    @XmlAttribute(name = "class", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;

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
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    /**
     * Gets the value of the rootRef property.
     * 
     * @return
     *     possible object is
     *     {@link RootRef }
     *     
     */
    public RootRef getRootRef() {
        return rootRef;
    }

    /**
     * Sets the value of the rootRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link RootRef }
     *     
     */
    public void setRootRef(RootRef value) {
        this.rootRef = value;
    }

    /**
     * Gets the value of the loggerRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the loggerRef property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getLoggerRef().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link LoggerRef }
     * 
     * 
     */
    public List<LoggerRef> getLoggerRef() {
        // The list is created on first call. A null field and an empty list both produce no
        // logger-ref elements.
        if (loggerRef == null) {
            loggerRef = new ArrayList<LoggerRef>();
        }
        return this.loggerRef;
    }

    /**
     * Gets the value of the appenderRef property.
     * 
     * @return
     *     possible object is
     *     {@link AppenderRef }
     *     
     */
    public AppenderRef getAppenderRef() {
        return appenderRef;
    }

    /**
     * Sets the value of the appenderRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppenderRef }
     *     
     */
    public void setAppenderRef(AppenderRef value) {
        this.appenderRef = value;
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
