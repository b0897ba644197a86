package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child order: message, NDC, throwable, then locationInfo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "message",
        "ndc",
        "throwable",
        "locationInfo"
})
@XmlRootElement(name = "event")
public class Event {

    // With no name given, the element takes the field name "message". required only affects the
    // schema, and the setter still accepts null.
    @XmlElement(required = true)
    protected String message;
    // The element name is upper-case NDC, which is why the accessors are getNDC and setNDC.
    @XmlElement(name = "NDC")
    protected String ndc;
    // Throwable text is kept as a plain string. No exception object is built from it.
    protected String throwable;
    protected LocationInfo locationInfo;
    // All four attributes are required in the schema but are stored as uninterpreted strings, with
    // no conversion here.
    @XmlAttribute(name = "logger", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String logger;
    @XmlAttribute(name = "level", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String level;
    @XmlAttribute(name = "thread", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String thread;
    // The timestamp is kept as text. Nothing in this class parses or checks it as a number or a
    // date.
    @XmlAttribute(name = "timestamp", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String timestamp;

    /**
     * Gets the value of the message property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the ndc property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNDC() {
        return ndc;
    }

    /**
     * Sets the value of the ndc property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNDC(String value) {
        this.ndc = value;
    }

    /**
     * Gets the value of the throwable property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThrowable() {
        return throwable;
    }

    /**
     * Sets the value of the throwable property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThrowable(String value) {
        this.throwable = value;
    }

    /**
     * Gets the value of the locationInfo property.
     *
     * @return possible object is
     * {@link LocationInfo }
     */
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Sets the value of the locationInfo property.
     *
     * @param value allowed object is
     *              {@link LocationInfo }
     */
    public void setLocationInfo(LocationInfo value) {
        this.locationInfo = value;
    }

    /**
     * Gets the value of the logger property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLogger() {
        return logger;
    }

    /**
     * Sets the value of the logger property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLogger(String value) {
        this.logger = value;
    }

    /**
     * Gets the value of the level property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLevel(String value) {
        this.level = value;
    }

    /**
     * Gets the value of the thread property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThread() {
        return thread;
    }

    /**
     * Sets the value of the thread property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThread(String value) {
        this.thread = value;
    }

    /**
     * Gets the value of the timestamp property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

}
