/*
 * Binds an ExtendedProperties element under JAXB field access, keeping its repeated Property
 * children in one list that is only created when first needed.
 */
package com.zallador.platform.management.configuration.common.types.jndisettings;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Free name/value settings of a configuration: a list of <code>Property</code> elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "property"
})
@XmlRootElement(name = "ExtendedProperties")
public class ExtendedProperties {

    @XmlElement(name = "Property")
    protected List<Property> property;

    // Creates the list on first call and returns it live. There is no setter, so callers add or
    // remove properties on this list directly.
    public List<Property> getProperty() {
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

}
