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
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the child order: param, priority, level, then appender-ref.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "param",
        "priority",
        "level",
        "appenderRef"
})
@XmlRootElement(name = "category")
public class Category {

    // Unannotated fields are bound as child elements named after the field.
    protected List<Param> param;
    protected Priority priority;
    protected Level level;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // Unlike on Appender, class is optional here. The getter returns null when it is absent.
    @XmlAttribute(name = "class")
    @XmlSchemaType(name = "anySimpleType")
    protected String clazz;
    // The name here is a plain string, not an XML ID, so uniqueness is not implied, unlike
    // Logger.name.
    @XmlAttribute(name = "name", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    // CollapsedStringAdapter trims the value and collapses inner whitespace before it is stored.
    @XmlAttribute(name = "additivity")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String additivity;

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
     * Gets the value of the priority property.
     *
     * @return possible object is
     * {@link Priority }
     */
    public Priority getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     *
     * @param value allowed object is
     *              {@link Priority }
     */
    public void setPriority(Priority value) {
        this.priority = value;
    }

    /**
     * Gets the value of the level property.
     *
     * @return possible object is
     * {@link Level }
     */
    public Level getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     *
     * @param value allowed object is
     *              {@link Level }
     */
    public void setLevel(Level value) {
        this.level = value;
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
     * Gets the value of the additivity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAdditivity() {
        // An absent attribute reads as "true". The field stays null, so marshalling leaves the
        // attribute out.
        if (additivity == null) {
            return "true";
        } else {
            return additivity;
        }
    }

    /**
     * Sets the value of the additivity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAdditivity(String value) {
        this.additivity = value;
    }

}
