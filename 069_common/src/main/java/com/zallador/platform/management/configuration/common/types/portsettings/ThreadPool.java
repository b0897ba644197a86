/*
 * Binds the ThreadPool XML element: optional minimum, maximum and priority values, an enabled
 * attribute, and pass-through unknown children. All values use wrapper types, so null
 * distinguishes an absent setting from zero or false. No checks are made here, for example that
 * min does not exceed max.
 */
package com.zallador.platform.management.configuration.common.types.portsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

//CHECKSTYLE:OFF
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "min", "max", "threadPriority", "any" })
@XmlRootElement(name = "ThreadPool")
public class ThreadPool {

    // Null when the Min element is missing; the same holds for max and threadPriority.
    @XmlElement(name = "Min")
    protected Integer min;

    @XmlElement(name = "Max")
    protected Integer max;

    @XmlElement(name = "ThreadPriority")
    protected Integer threadPriority;

    @XmlAnyElement
    protected List<Element> any;

    // Read from the enabled attribute rather than from a child element.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public Integer getMin() {
        return this.min;
    }

    public void setMin(final Integer value) {
        this.min = value;
    }

    public Integer getMax() {
        return this.max;
    }

    public void setMax(final Integer value) {
        this.max = value;
    }

    public Integer getThreadPriority() {
        return this.threadPriority;
    }

    public void setThreadPriority(final Integer value) {
        this.threadPriority = value;
    }

    // The list is created on first call and returned live; unmatched child elements are kept here
    // for round-tripping.
    public List<Element> getAny() {
        if (this.any == null) {
            this.any = new ArrayList<>();
        }
        return this.any;
    }

    // Returns the raw Boolean, so callers must handle null when the attribute is absent.
    public Boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final Boolean value) {
        this.enabled = value;
    }

}
//CHECKSTYLE:ON
