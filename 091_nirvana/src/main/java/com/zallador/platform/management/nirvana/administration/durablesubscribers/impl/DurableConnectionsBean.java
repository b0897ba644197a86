/*
 * Wraps the connection list of one subscriber. Field access makes JAXB write each entry directly
 * from the field as a "connection" element.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DurableConnectionsBean {

	/**
	 * The handler replaces this initial empty list through setDurableConnections.
	 */
	@XmlElement(name = "connection")
	List<DurableConnectionBean> durableConnections = new ArrayList<DurableConnectionBean>();

	/**
	 * @return the connections
	 */
	public List<DurableConnectionBean> getDurableConnections() {

		return this.durableConnections;
	}

	/**
	 * @param durableConnectionList
	 *            the connections to set
	 */
	public void setDurableConnections(List<DurableConnectionBean> durableConnectionList) {

		// Keeps the caller's list reference itself, so later changes the caller makes to that list
		// show here.
		this.durableConnections = durableConnectionList;

	}

}
