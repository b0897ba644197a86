package com.zallador.platform.management.configuration.common.types.log4j1;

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
 * Maps an errorHandler element. Output order is params, root-ref, logger-refs, then appender-ref.
 * Only params and logger-refs repeat, and the class attribute is required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "param", "rootRef", "loggerRef", "appenderRef" })
@XmlRootElement(name = "errorHandler")
public class ErrorHandler {

    protected List<Param> param;
    // RootRef carries no content, so its presence is the whole value. A non-null rootRef writes an
    // empty root-ref element, and null omits it.
    @XmlElement(name = "root-ref")
    protected RootRef rootRef;
    @XmlElement(name = "logger-ref")
    protected List<LoggerRef> loggerRef;
    // A single appender-ref, unlike Root and Category, which keep a list of them.
    @XmlElement(name = "appender-ref")
    protected AppenderRef appenderRef;
    @XmlAttribute(name = "class", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;

    /**
     * Gets the value of the param property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the param property.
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
     * @return
     */
    public List<Param> getParam() {
        // Never returns null. The list is created on first call and is live.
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
     */
    public void setRootRef(RootRef value) {
        this.rootRef = value;
    }

    /**
     * Gets the value of the loggerRef property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the loggerRef property.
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
     * @return
     */
    public List<LoggerRef> getLoggerRef() {
        // Never returns null. Each entry is written as one logger-ref element, in list order.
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
     */
    public AppenderRef getAppenderRef() {
        // Null when no appender-ref element was present.
        return appenderRef;
    }

    /**
     * Sets the value of the appenderRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppenderRef }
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
     */
    public void setClazz(String value) {
        this.clazz = value;
    }

}
