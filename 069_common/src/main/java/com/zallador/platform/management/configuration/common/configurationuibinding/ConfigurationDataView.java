/*
 * Binds a configurationDataView element through JAXB field access. Child editAction and group
 * elements fill two typed lists, and any other child element is kept as a raw DOM Element in a
 * third list, so unknown content survives a read-then-write. Five string attributes sit alongside,
 * and only name is declared required. The three list getters create their list on first call and
 * return it live; there are no list setters, so callers change children through these getters.
 */
package com.zallador.platform.management.configuration.common.configurationuibinding;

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

/**
 * The view of one configuration type: its edit actions and groups of properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "editActions",
    "groups",
    "any"
})
@XmlRootElement(name = "configurationDataView")
public class ConfigurationDataView {

    // propOrder fixes the output order: all editAction elements first, then all group elements,
    // then the catch-all elements. This holds whatever order callers filled the lists in.
    @XmlElement(name = "editAction")
    protected List<EditAction> editActions;
    @XmlElement(name = "group")
    protected List<Group> groups;
    // Child elements that match neither editAction nor group are kept here as DOM nodes instead of
    // being dropped.
    @XmlAnyElement
    protected List<Element> any;
    // Required only in the schema sense. setName still takes null, and a null name is omitted on
    // marshal.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "label")
    protected String label;
    @XmlAttribute(name = "instructionText")
    protected String instructionText;
    @XmlAttribute(name = "columnValue")
    protected String columnValue;
    @XmlAttribute(name = "value")
    protected String value;

    // The field stays null until unmarshalling fills it or this getter runs. Creating the list
    // here means callers never see null, and an empty list marshals to no editAction elements.
    public List<EditAction> getEditActions() {
        if (editActions == null) {
            editActions = new ArrayList<EditAction>();
        }
        return this.editActions;
    }

    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<Group>();
        }
        return this.groups;
    }

    // Returns the live list of unmatched elements. Adding a DOM Element here writes it after the
    // groups on the next marshal.
    public List<Element> getAny() {
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String value) {
        this.instructionText = value;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String value) {
        this.columnValue = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
