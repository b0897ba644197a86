/*
 * Holds the full detail of one consumed event for XML output (root element "SnoopedEvent") and
 * CSV/TSV output: its id, a hex dump of its bytes, the decoded body, tag, TTL, three flags, the
 * protobuf type name, and lists of headers and custom properties. EventUtils.createSnoopedEventDTO
 * fills the scalar fields through the setters. It then appends entries to the lists returned by
 * getHeaders and getProperties, because those lists have no setters. The copy constructor builds a
 * reduced copy whose body is shortened for display.
 */
package com.zallador.platform.management.nirvana.administration.events;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries are the bean property names taken from the getters, such as persistent
 * from isPersistent, and JAXB rejects names it cannot map. Renaming a getter therefore means
 * updating this list too.
 */
@XmlRootElement(name = "SnoopedEvent")
@XmlType(propOrder = {
        "id",
        "dataBytes",
        "data",
        "tag",
        "ttl",
        "persistent",
        "transient",
        "protobufEvent",
        "protobufDescriptor",
        "headers",
        "properties"})
@CsvTsvRootElement
public class EventDetailsDTO {

    private long id;
    private String dataBytes;
    private String data;
    private String tag;
    private long ttl;
    // Raw event data length in bytes; it is excluded from XML on both the field and the getter,
    // and it has no CsvTsvProperty id.
    @XmlTransient
    private int dataSize;
    private boolean isPersistent;
    private boolean isTransient;
    private boolean isProtobufEvent;
    private String protobufDescriptor;
    // Both lists start empty and are never replaced, so callers add to them in place and never see
    // null.
    private List<EventPropertyDTO> properties = new ArrayList<>();
    private List<EventPropertyDTO> headers = new ArrayList<>();

    public EventDetailsDTO()
    {
    }

    // Copies only the id, data, tag, ttl and the three flags, passing data through the truncation
    // helper; dataBytes, protobufDescriptor, dataSize, headers and properties keep their defaults.
    public EventDetailsDTO(EventDetailsDTO otherEvent) {
        id = otherEvent.getId();
        data = trunctateStringIfNecessary(otherEvent.getData());
        tag = otherEvent.getTag();
        ttl = otherEvent.getTtl();
        isPersistent = otherEvent.isPersistent();
        isTransient = otherEvent.isTransient();
        isProtobufEvent = otherEvent.isProtobufEvent();
    }

    // CsvTsvProperty ids run from 1 to 9 across the scalar getters; the two lists and dataSize
    // carry none.
    @CsvTsvProperty(id = "1")
    @XmlElement
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // EventUtils stores the bytes as space-separated two-digit uppercase hex, e.g. bytes {10, -1}
    // become "0A FF".
    @CsvTsvProperty(id = "2")
    @XmlElement
    public String getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(String dataBytes) {
        this.dataBytes = dataBytes;
    }

    @CsvTsvProperty(id = "3")
    @XmlElement
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @CsvTsvProperty(id = "4")
    @XmlElement
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @CsvTsvProperty(id = "5")
    @XmlElement
    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    @CsvTsvProperty(id = "6")
    @XmlElement
    public boolean isPersistent() {
        return isPersistent;
    }

    public void setPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    @CsvTsvProperty(id = "7")
    @XmlElement
    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    @CsvTsvProperty(id = "8")
    @XmlElement
    public boolean isProtobufEvent() {
        return isProtobufEvent;
    }

    public void setProtobufEvent(boolean isProtobufEvent) {
        this.isProtobufEvent = isProtobufEvent;
    }

    @CsvTsvProperty(id = "9")
    @XmlElement
    public String getProtobufDescriptor() {
        return protobufDescriptor;
    }

    public void setProtobufDescriptor(String protobufDescriptor) {
        this.protobufDescriptor = protobufDescriptor;
    }

    @XmlElement
    public List<EventPropertyDTO> getProperties() {
        return properties;
    }

    @XmlElement
    public List<EventPropertyDTO> getHeaders() {
        return headers;
    }

    @XmlTransient
    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    // Returns "" for null and cuts anything longer than 100 characters to its first 100 plus
    // "...", e.g. a 250-character body becomes 103 characters; exactly 100 is kept unchanged.
    private String trunctateStringIfNecessary(String data) {
        if (data != null) {
            if (data.length() > 100) {
                return data.substring(0, 100) + "...";
            }
            return data;
        }
        return "";
    }
}
