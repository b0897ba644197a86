/*
 * Binds an appender element: two required attributes, name and class, optional single children,
 * and repeatable param, filter and appender-ref lists. Access is by field, so JAXB fills the
 * fields directly and the getters and setters are not on the unmarshalling path. propOrder fixes
 * the order of children on output: errorHandler, params, rollingPolicy, triggeringPolicy,
 * connectionSource, layout, filters, then appender-refs.
 */
package com.zallador.platform.management.configuration.common.types.log4j;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An appender: its class, parameters, layout, filters and the appenders it forwards to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "errorHandler",
    "param",
    "rollingPolicy",
    "triggeringPolicy",
    "connectionSource",
    "layout",
    "filter",
    "appenderRef"
})
@XmlRootElement(name = "appender")
public class Appender {

    // Single-valued children are null when their element is absent, and the setters store the
    // given reference as is.
    @XmlElement(name = "errorHandler")
    protected ErrorHandler errorHandler;
    // The three lists start null; getParam, getFilter and getAppenderRef create them on demand.
    @XmlElement(name = "param")
    protected List<Param> param;
    @XmlElement(name = "rollingPolicy")
    protected RollingPolicy rollingPolicy;
    @XmlElement(name = "triggeringPolicy")
    protected TriggeringPolicy triggeringPolicy;
    @XmlElement(name = "connectionSource")
    protected ConnectionSource connectionSource;
    @XmlElement(name = "layout")
    protected Layout layout;
    @XmlElement(name = "filter")
    protected List<Filter> filter;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // Required attributes are not enforced on unmarshalling unless schema validation is on, so
    // name and clazz may be null.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "class", required = true)
    protected String clazz;

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler value) {
        this.errorHandler = value;
    }

    // Never returns null; the list is live, so getParam().add(p) is how a param is added.
    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public RollingPolicy getRollingPolicy() {
        return rollingPolicy;
    }

    public void setRollingPolicy(RollingPolicy value) {
        this.rollingPolicy = value;
    }

    public TriggeringPolicy getTriggeringPolicy() {
        return triggeringPolicy;
    }

    public void setTriggeringPolicy(TriggeringPolicy value) {
        this.triggeringPolicy = value;
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public void setConnectionSource(ConnectionSource value) {
        this.connectionSource = value;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout value) {
        this.layout = value;
    }

    public List<Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

    // Same lazy, live pattern; an empty list marshals to no appender-ref elements.
    public List<AppenderRef> getAppenderRef() {
        if (appenderRef == null) {
            appenderRef = new ArrayList<AppenderRef>();
        }
        return this.appenderRef;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }

}
