package com.zallador.platform.management.configuration.common.types.log4j1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly, so the defaults returned by the getters below are never stored. An
 * unset attribute stays absent when marshalled, even though its getter reports a value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "event"
})
@XmlRootElement(name = "eventSet", namespace = "http://jakarta.apache.org/log4j/")
public class EventSet {

    // The element name is qualified with the log4j namespace. Events in another namespace are not
    // bound to this list.
    @XmlElement(namespace = "http://jakarta.apache.org/log4j/")
    protected List<Event> event;
    // Collapsed on read: leading and trailing whitespace is dropped and inner runs become one
    // space.
    @XmlAttribute(name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    @XmlAttribute(name = "includesLocationInfo")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String includesLocationInfo;

    /**
     * Gets the value of the event property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the event property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEvent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Event }
     * 
     * 
     */
    public List<Event> getEvent() {
        // The list is created on first access, so callers never see null. The field itself stays
        // null until then.
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        // A missing attribute reads as "1.2", but nothing is written back to the field.
        if (version == null) {
            return "1.2";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the includesLocationInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIncludesLocationInfo() {
        // Absent means "true". The value is returned as text and never parsed as a boolean.
        if (includesLocationInfo == null) {
            return "true";
        } else {
            return includesLocationInfo;
        }
    }

    /**
     * Sets the value of the includesLocationInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIncludesLocationInfo(String value) {
        this.includesLocationInfo = value;
    }
}
