package com.zallador.platform.management.configuration.common.types.log4j1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}message"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}NDC" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}throwable" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}locationInfo" minOccurs="0"/>
 *         &lt;element ref="{http://jakarta.apache.org/log4j/}properties" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="logger" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="level" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="thread" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="timestamp" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="time" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "message", "ndc", "throwable", "locationInfo", "properties" })
@XmlRootElement(name = "event", namespace = "http://jakarta.apache.org/log4j/")
public class Event {

    // Child elements are bound in the log4j namespace, while the attributes below are unqualified.
    // The message element is required, but getMessage returns null if it was missing and
    // validation was off.
    @XmlElement(namespace = "http://jakarta.apache.org/log4j/", required = true)
    protected String message;
    // The Java field is ndc, but the element name is upper-case NDC. The accessors are getNDC and
    // setNDC.
    @XmlElement(name = "NDC", namespace = "http://jakarta.apache.org/log4j/")
    protected String ndc;
    // The throwable is kept as text only, not as a Throwable object.
    @XmlElement(namespace = "http://jakarta.apache.org/log4j/")
    protected String throwable;
    @XmlElement(namespace = "http://jakarta.apache.org/log4j/")
    protected LocationInfo locationInfo;
    @XmlElement(namespace = "http://jakarta.apache.org/log4j/")
    protected Properties properties;
    // The logger, level, thread and timestamp attributes are all required and all kept as raw
    // strings.
    @XmlAttribute(name = "logger", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String logger;
    // Here level is a plain string attribute, not the Level element type used by Root and
    // Category.
    @XmlAttribute(name = "level", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String level;
    @XmlAttribute(name = "thread", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String thread;
    // The timestamp is stored as a string. No numeric parsing happens here, so a malformed value
    // passes through unmarshalling unchanged.
    @XmlAttribute(name = "timestamp", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String timestamp;
    // time is the only optional attribute and is null when absent.
    @XmlAttribute(name = "time")
    @XmlSchemaType(name = "anySimpleType")
    protected String time;

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the ndc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNDC() {
        return ndc;
    }

    /**
     * Sets the value of the ndc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNDC(String value) {
        this.ndc = value;
    }

    /**
     * Gets the value of the throwable property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getThrowable() {
        return throwable;
    }

    /**
     * Sets the value of the throwable property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setThrowable(String value) {
        this.throwable = value;
    }

    /**
     * Gets the value of the locationInfo property.
     * 
     * @return
     *     possible object is
     *     {@link LocationInfo }
     */
    public LocationInfo getLocationInfo() {
        // Null when no locationInfo element was present.
        return locationInfo;
    }

    /**
     * Sets the value of the locationInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocationInfo }
     */
    public void setLocationInfo(LocationInfo value) {
        this.locationInfo = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link Properties }
     */
    public Properties getProperties() {
        // Null when no properties element was present.
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link Properties }
     */
    public void setProperties(Properties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the logger property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getLogger() {
        return logger;
    }

    /**
     * Sets the value of the logger property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setLogger(String value) {
        this.logger = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setLevel(String value) {
        this.level = value;
    }

    /**
     * Gets the value of the thread property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getThread() {
        return thread;
    }

    /**
     * Sets the value of the thread property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setThread(String value) {
        this.thread = value;
    }

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setTime(String value) {
        this.time = value;
    }

}
