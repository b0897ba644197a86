package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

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
 * An ordered collection of events with optional version and includesLocationInfo attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "event"
})
@XmlRootElement(name = "eventSet")
public class EventSet {

    protected List<Event> event;
    // CollapsedStringAdapter trims the value and collapses inner whitespace before it is stored.
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    @XmlAttribute(name = "includesLocationInfo")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String includesLocationInfo;

    /**
     * Gets the value of the event property.
     */
    public List<Event> getEvent() {
        // The list is created on first access and returned live. There is no setter, and event
        // order follows the document.
        if (event == null) {
            event = new ArrayList<>();
        }
        return this.event;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion() {
        // An absent attribute reads as "1.2". The field stays null, so marshalling leaves the
        // attribute out.
        if (version == null) {
            return "1.2";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the includesLocationInfo property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIncludesLocationInfo() {
        // An absent attribute reads as "true". setIncludesLocationInfo(null) restores that default
        // for readers.
        if (includesLocationInfo == null) {
            return "true";
        } else {
            return includesLocationInfo;
        }
    }

    /**
     * Sets the value of the includesLocationInfo property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIncludesLocationInfo(String value) {
        this.includesLocationInfo = value;
    }

}
