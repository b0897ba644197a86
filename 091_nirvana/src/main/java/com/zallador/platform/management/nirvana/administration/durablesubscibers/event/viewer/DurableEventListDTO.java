/*
 * Wraps a list of event DTOs under a "DurableEvents" root, with each entry written as a
 * "DurableEvent" element.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscibers.event.viewer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "DurableEvents")
@XmlType
public class DurableEventListDTO {

	/**
	 * There is no setter, so callers fill this eagerly created list through the live list that the
	 * getter returns.
	 */
	private List<DurableEventDTO> durableEvents = new ArrayList<DurableEventDTO>();

	@XmlElement(name = "DurableEvent")
	public List<DurableEventDTO> getDurableEvents() {
		return durableEvents;
	}

}
