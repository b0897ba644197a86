/*
 * Binds a logger element with optional level and bridged children, any number of appender-ref
 * children, and name and additivity attributes. JAXB reads and writes the fields directly, and the
 * propOrder fixes the output order of the children as level, bridged, then appender-ref. The name
 * also serves as the element's XML ID.
 */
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
 * A named logger with an optional level, bridged flag and appender references.
 *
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
    protected BridgedType bridged;
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;
    // Whitespace is collapsed before the value is stored, so an attribute value of " app.core " is
    // stored as "app.core".
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    @XmlAttribute(name = "additivity")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String additivity;

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level value) {
        this.level = value;
    }

    public BridgedType getBridged() {
        return bridged;
    }

    public void setBridged(BridgedType value) {
        this.bridged = value;
    }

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

    // Reports "true" when the attribute was never set, while the field stays null, so marshalling
    // still leaves the attribute out.
    public String getAdditivity() {
        if (additivity == null) {
            return "true";
        } else {
            return additivity;
        }
    }

    public void setAdditivity(String value) {
        this.additivity = value;
    }

}
