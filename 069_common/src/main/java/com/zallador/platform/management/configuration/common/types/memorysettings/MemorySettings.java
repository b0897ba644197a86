/*
 * Binds a MemorySettings element with optional InitSize, MaxSize and ExtendedProperties children,
 * written in that order. Each value is a nullable object, so a null leaves its element out when
 * marshalled, and a missing element reads back as null.
 */
package com.zallador.platform.management.configuration.common.types.memorysettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JVM memory settings: init size, max size and extended properties.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "initSize",
    "maxSize",
    "extendedProperties"
})
@XmlRootElement(name = "MemorySettings")
public class MemorySettings {

    // Uses a boxed Integer rather than int, so an absent InitSize can be told apart from zero; no
    // range, and no ordering against MaxSize, is checked here.
    @XmlElement(name = "InitSize")
    protected Integer initSize;
    @XmlElement(name = "MaxSize")
    protected Integer maxSize;

    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;

    public Integer getInitSize() {
        return initSize;
    }

    public void setInitSize(Integer value) {
        this.initSize = value;
    }

    public Integer getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Integer value) {
        this.maxSize = value;
    }

    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

}
