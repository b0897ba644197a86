/*
 * Binds a tab element: a required name, an optional label, and a repeated list of group children
 * held as Group objects. getGroups() creates that list on first call and hands it out live, which
 * is the only way to add groups since there is no setter.
 */
package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One tab of a tab panel: its groups of properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "groups"
})
@XmlRootElement(name = "tab")
public class Tab {

    // propOrder refers to this field by its Java name groups, while each XML child is named group.
    @XmlElement(name = "group")
    protected List<Group> groups;
    // Marked required for the binding, but setName stores null without complaint.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "label")
    protected String label;

    // A tab read without group children gets an empty list here, not null. Marshalling an empty
    // list writes no group elements.
    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<Group>();
        }
        return this.groups;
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

}
