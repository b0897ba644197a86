package com.zallador.platform.management.nirvana.administration.publish;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents response object for event publish requests.
 */
@XmlRootElement(name = "EventPublishResult")
@CsvTsvRootElement
public class EventPublishResultDTO {

	/**
	 * Defaults to false, so a result whose flag is never set reports the event as not published.
	 */
	private boolean eventPublished;

	/**
	 * Indicates whether event was published.
	 *
	 * @return boolean is event published 
	 */
	@CsvTsvProperty(id = "1")
	@XmlElement
	public boolean isEventPublished() {
		return eventPublished;
	}

	public void setEventPublished(boolean eventPublished) {
		this.eventPublished = eventPublished;
	}
}
