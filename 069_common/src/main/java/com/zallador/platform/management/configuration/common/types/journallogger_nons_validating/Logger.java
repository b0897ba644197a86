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
 * propOrder fixes the child order: level, bridged, then appender-refs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "level",
        "bridged",
        "appenderRef"
})
@XmlRootElement(name = "logger")
public class Logger {

    protected Level level;
    // The bridged element may be absent, in which case the getter returns null. Its own value
    // defaults to "false" only when the element is present.
    protected BridgedType bridged;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // The name is an XML ID, unlike Category.name, so it must be unique among ID values in the
    // document. Whitespace is collapsed, so " a  b " reads as "a b".
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    // CollapsedStringAdapter trims the value and collapses inner whitespace before it is stored.
    @XmlAttribute(name = "additivity")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String additivity;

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
     * Gets the value of the bridged property.
     *
     * @return possible object is
     * {@link BridgedType }
     */
    public BridgedType getBridged() {
        return bridged;
    }

    /**
     * Sets the value of the bridged property.
     *
     * @param value allowed object is
     *              {@link BridgedType }
     */
    public void setBridged(BridgedType value) {
        this.bridged = value;
    }

    /**
     * Gets the value of the appenderRef property.
     */
    public List<AppenderRef> getAppenderRef() {
        // The list is created on first access and returned live. There is no setter.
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
