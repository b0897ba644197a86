/*
 * Binds a Properties element holding Entry children in document order. It shares its simple name
 * with java.util.Properties, so code that uses both must qualify one of them.
 */
package com.zallador.platform.management.configuration.common.types.properties;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A flat properties document: a list of <code>Entry</code> elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "entry"
})
@XmlRootElement(name = "Properties")
public class Properties {

    @XmlElement(name = "Entry")
    protected List<Entry> entry;

    // Creates the list when no Entry was read and returns the field itself, so callers add entries
    // through it. Nothing here rejects two entries with the same key.
    public List<Entry> getEntry() {
        if (entry == null) {
            entry = new ArrayList<Entry>();
        }
        return this.entry;
    }

}
