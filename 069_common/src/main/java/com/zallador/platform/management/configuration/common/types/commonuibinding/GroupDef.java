/*
 * Binds a groupDef element with a required name, an optional label, and an ordered list of
 * property children mapped to Property objects of this package.
 */
package com.zallador.platform.management.configuration.common.types.commonuibinding;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named group of properties that groups elsewhere refer to (groupRef).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "properties"
})
@XmlRootElement(name = "groupDef")
public class GroupDef {

    // Each list entry becomes one property element directly under groupDef, with no wrapping
    // element.
    @XmlElement(name = "property")
    protected List<Property> properties;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "label")
    protected String label;

    // Lazily creates the list, so it is never null. The list is live, so additions made here are
    // written on the next marshal.
    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        return this.properties;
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
