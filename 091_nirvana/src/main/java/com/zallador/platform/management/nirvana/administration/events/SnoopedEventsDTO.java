package com.zallador.platform.management.nirvana.administration.events;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents response object holding snooped events.
 */
@XmlRootElement(name = "SnoopedEvents")
@CsvTsvRootElement
public class SnoopedEventsDTO {

	/**
	 * Starts as an empty list, so a response whose events are never set serializes with no events
	 * rather than null. The setter stores whatever list it is given, including null.
	 */
	private List<SnoopedEventDTO> snoopedEvents = new ArrayList<SnoopedEventDTO>();
	private boolean snoopStarted;
	private String fromEventId;
	private String toEventId;
	private String filter;

	/**
	 * Retrieves events returned by the request.
	 *
	 * @return List&lt;{@link SnoopedEventDTO}&gt; list of events returned
	 */
	@CsvTsvElementWrapper
	@XmlElement
	public List<SnoopedEventDTO> getSnoopedEvents() {
		return snoopedEvents;
	}

	public void setSnoopedEvents(List<SnoopedEventDTO> snoopedEvents) {
		this.snoopedEvents = snoopedEvents;
	}

	/**
	 * Indicates whether snooping is turned on for the channel.
	 *
	 * @return boolean is snooping turned on
	 */
	@CsvTsvProperty(id = "1")
	@XmlElement
	public boolean isSnoopStarted() {
		return snoopStarted;
	}

	public void setSnoopStarted(boolean snoopEnabled) {
		this.snoopStarted = snoopEnabled;
	}

	/**
	 * Event IDs that were actually used as boundaries for getting events.
	 *
	 * @return String starting event Id
	 */
	public String getFromEventId() {
		return fromEventId;
	}

	public void setFromEventId(String fromEventId) {
		this.fromEventId = fromEventId;
	}

	/**
	 * Event IDs that were actually used as boundaries for getting events.
	 *
	 * @return String ending event Id
	 */
	public String getToEventId() {
		return toEventId;
	}

	public void setToEventId(String toEventId) {
		this.toEventId = toEventId;
	}

	/**
	 * Gets filter applied for this request.
	 *
	 * @return String filter used for the request
	 */
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
