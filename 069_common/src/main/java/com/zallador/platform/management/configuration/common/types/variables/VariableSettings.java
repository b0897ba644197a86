/*
 * Binds VariableSettings: one Variable, zero or more ExtendedProperties blocks, and any
 * unrecognised children, written in that order. The two list fields are created lazily by their
 * getters and handed back live, so callers add entries by mutating those lists. Only the single
 * Variable has a setter.
 */
package com.zallador.platform.management.configuration.common.types.variables;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

//CHECKSTYLE:OFF
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "variable", "extendedProperties", "any" })
@XmlRootElement(name = "VariableSettings")
public class VariableSettings {

    // Marked required for the schema, but without schema validation a missing Variable element
    // simply leaves this null.
    @XmlElement(name = "Variable", required = true)
    protected Variable variable;

    @XmlElement(name = "ExtendedProperties")
    protected List<ExtendedProperties> extendedProperties;

    @XmlAnyElement
    protected List<Element> any;

    public Variable getVariable() {
        return this.variable;
    }

    public void setVariable(final Variable value) {
        this.variable = value;
    }

    // Returns the live list, creating an empty one first; each ExtendedProperties element read
    // fills one entry.
    public List<ExtendedProperties> getExtendedProperties() {
        if (this.extendedProperties == null) {
            this.extendedProperties = new ArrayList<>();
        }
        return this.extendedProperties;
    }

    // Holds, as DOM Elements, children not matching the declared fields, preserving them across a
    // read and write.
    public List<Element> getAny() {
        if (this.any == null) {
            this.any = new ArrayList<>();
        }
        return this.any;
    }

}
//CHECKSTYLE:ON
