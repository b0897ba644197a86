/*
 * Summarises a consumed event in seven scalar fields: id, body text, tag, TTL and the persistent,
 * transient and protobuf flags. It is usually built from an EventDetailsDTO through the copy
 * constructor, which shortens the body to 40 characters. It has no byte dump, protobuf type name,
 * data size, headers or properties, so it suits compact listings. The class uses the same XML root
 * name, "SnoopedEvent", as EventDetailsDTO, so consumers tell the two apart only by which child
 * elements are present.
 */
package com.zallador.platform.management.nirvana.administration.events;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries must match the getter-derived property names, such as persistent from
 * isPersistent, or JAXB rejects the class.
 */
@XmlRootElement(name = "SnoopedEvent")
@XmlType(propOrder = {
        "id",
        "data",
        "tag",
        "ttl",
        "persistent",
        "transient",
        "protobufEvent" })
@CsvTsvRootElement
public class SnoopedEventDTO {

    private long id;
    private String data;
    private String tag;
    private long ttl;
    private boolean isPersistent;
    private boolean isTransient;
    private boolean isProtobufEvent;

    public SnoopedEventDTO()
    {
    }

    // Copies the seven scalar values from the detailed form and shortens data to 40 characters.
    public SnoopedEventDTO(EventDetailsDTO otherEvent) {
        id = otherEvent.getId();
        data = trunctateStringIfNecessary(otherEvent.getData());
        tag = otherEvent.getTag();
        ttl = otherEvent.getTtl();
        isPersistent = otherEvent.isPersistent();
        isTransient = otherEvent.isTransient();
        isProtobufEvent = otherEvent.isProtobufEvent();
    }

    @CsvTsvProperty(id = "1")
    @XmlElement
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @CsvTsvProperty(id = "2")
    @XmlElement
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @CsvTsvProperty(id = "3")
    @XmlElement
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @CsvTsvProperty(id = "4")
    @XmlElement
    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    @CsvTsvProperty(id = "5")
    @XmlElement
    public boolean isPersistent() {
        return isPersistent;
    }

    public void setPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    @CsvTsvProperty(id = "6")
    @XmlElement
    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    @CsvTsvProperty(id = "7")
    @XmlElement
    public boolean isProtobufEvent() {
        return isProtobufEvent;
    }

    public void setProtobufEvent(boolean isProtobufEvent) {
        this.isProtobufEvent = isProtobufEvent;
    }

    // Returns "" for null and cuts anything longer than 40 characters to its first 40 plus "...",
    // e.g. a 100-character body becomes 43 characters.
    private String trunctateStringIfNecessary(String data) {
        if (data != null) {
            if (data.length() > 40) {
                return data.substring(0, 40) + "...";
            }
            return data;
        }
        return "";
    }
}
