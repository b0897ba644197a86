/*
 * Holds one event's fields as mutable text, flag and size values, and JAXB writes them as a
 * "DurableEvent" element in the propOrder sequence. It is also marked for CSV/TSV export.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscibers.event.viewer;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB takes the names in propOrder from the annotated getters, so renaming a getter (isPersistant
 * gives "persistant", getTtl gives "ttl") means updating this list too.
 */
@XmlRootElement(name = "DurableEvent")
@XmlType(propOrder = { "eventID", "eventData", "eventTag", "ttl", "eventProperties", "persistant", "eventDataSize" })
@CsvTsvRootElement
public class DurableEventDTO {
	private String eventID;
	private String eventData;
	private String eventTag;
	private String ttl;
	// Defaults to false until setPersistant is called.
	private boolean persistant;
	private String eventProperties;
	// A primitive, so it reads as 0 when never set, never null.
	private long eventDataSize;

	@XmlElement
	public boolean isPersistant() {
		return persistant;
	}

	public void setPersistant(boolean persistent) {
		this.persistant = persistent;
	}
	
	@XmlElement
	public String getEventData() {
		return eventData;
	}

	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	@XmlElement
	public String getEventProperties() {
		return eventProperties;
	}

	public void setEventProperties(String eventProperties) {
		this.eventProperties = eventProperties;
	}

	@XmlElement
	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	@XmlElement
	public String getEventTag() {
		return eventTag;
	}

	public void setEventTag(String eventTag) {
		this.eventTag = eventTag;
	}

	@XmlElement
	public String getTtl() {
		return ttl;
	}

	public void setTTL(String ttl) {
		this.ttl = ttl;
	}

	@XmlElement
	public long getEventDataSize() {
		return eventDataSize;
	}

	public void setEventDataSize(long eventSize) {
		this.eventDataSize = eventSize;
	}

}
