package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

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
 * propOrder fixes the child order: param, root-ref, logger-refs, then appender-ref.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "param",
        "rootRef",
        "loggerRef",
        "appenderRef"
})
@XmlRootElement(name = "errorHandler")
public class ErrorHandler {

    protected List<Param> param;
    // root-ref and appender-ref are single elements here, while logger-ref repeats.
    @XmlElement(name = "root-ref")
    protected RootRef rootRef;
    @XmlElement(name = "logger-ref")
    protected List<LoggerRef> loggerRef;
    // A single appender-ref here, unlike the list fields of the same name on Appender, Category
    // and Logger.
    @XmlElement(name = "appender-ref")
    protected AppenderRef appenderRef;
    @XmlAttribute(name = "class", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;

    /**
     * Gets the value of the param property.
     */
    public List<Param> getParam() {
        // The list is created on first access and returned live. There is no setter.
        if (param == null) {
            param = new ArrayList<>();
        }
        return this.param;
    }

    /**
     * Gets the value of the rootRef property.
     *
     * @return possible object is
     * {@link RootRef }
     */
    public RootRef getRootRef() {
        return rootRef;
    }

    /**
     * Sets the value of the rootRef property.
     *
     * @param value allowed object is
     *              {@link RootRef }
     */
    public void setRootRef(RootRef value) {
        this.rootRef = value;
    }

    /**
     * Gets the value of the loggerRef property.
     */
    public List<LoggerRef> getLoggerRef() {
        // Created on first access and returned live, like the param list.
        if (loggerRef == null) {
            loggerRef = new ArrayList<>();
        }
        return this.loggerRef;
    }

    /**
     * Gets the value of the appenderRef property.
     *
     * @return possible object is
     * {@link AppenderRef }
     */
    public AppenderRef getAppenderRef() {
        return appenderRef;
    }

    /**
     * Sets the value of the appenderRef property.
     *
     * @param value allowed object is
     *              {@link AppenderRef }
     */
    public void setAppenderRef(AppenderRef value) {
        this.appenderRef = value;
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
