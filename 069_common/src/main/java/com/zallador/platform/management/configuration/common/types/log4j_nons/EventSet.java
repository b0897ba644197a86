/*
 * Maps an eventSet XML element to Java through JAXB field access. The event children become a list
 * that is created lazily. The version and includesLocationInfo attributes are stored as strings,
 * with whitespace collapsed on read. The getters for those two attributes fill in defaults without
 * changing the fields, so an unset attribute stays absent when the object is marshalled.
 */
package com.zallador.platform.management.configuration.common.types.log4j_nons;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A set of logged events, imported/exported as XML.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "event"
})
@XmlRootElement(name = "eventSet")
public class EventSet {

    // Null until getEvent is first called or events are unmarshalled; there is no setter, so
    // callers add events through the list getEvent returns.
    protected List<Event> event;
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    @XmlAttribute(name = "includesLocationInfo")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String includesLocationInfo;

    public List<Event> getEvent() {
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    public String getVersion() {
        if (version == null) {
            return "1.2";
        } else {
            return version;
        }
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getIncludesLocationInfo() {
        if (includesLocationInfo == null) {
            return "true";
        } else {
            return includesLocationInfo;
        }
    }

    public void setIncludesLocationInfo(String value) {
        this.includesLocationInfo = value;
    }

}
