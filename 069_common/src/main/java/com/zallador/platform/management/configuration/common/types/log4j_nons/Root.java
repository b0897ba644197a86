/*
 * Binds the root element, which holds params, an optional priority, an optional level and appender
 * references, and has no attributes. JAXB accesses the fields directly and writes the children in
 * propOrder: params, priority, level, then appender-ref. The two lists are created on first access
 * and have no setters, while priority and level are plain nullable references.
 */
package com.zallador.platform.management.configuration.common.types.log4j_nons;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element holds the root logger. You can specify Levels
 * and AppenderReferences.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "param",
    "priority",
    "level",
    "appenderRef"
})
@XmlRootElement(name = "root")
public class Root {

    protected List<Param> param;
    protected Priority priority;
    protected Level level;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;

    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority value) {
        this.priority = value;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level value) {
        this.level = value;
    }

    // Each entry maps to one appender-ref element; an empty list writes none.
    public List<AppenderRef> getAppenderRef() {
        if (appenderRef == null) {
            appenderRef = new ArrayList<AppenderRef>();
        }
        return this.appenderRef;
    }

}
