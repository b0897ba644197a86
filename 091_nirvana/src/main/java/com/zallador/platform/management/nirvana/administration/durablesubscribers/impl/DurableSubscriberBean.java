/*
 * Flat record of one durable subscriber, which DurableSubscriberBeanHandler.getDurableSubscriber
 * builds from a durable node and a channel name. JAXB emits it as "DurableSubscriber" in propOrder
 * sequence. The CsvTsvProperty ids "1" to "13" mark the scalar getters for CSV/TSV export. The
 * nested connections value carries no such id and goes out only through its public getter/setter
 * pair.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The names in propOrder come from the accessor names (getClusterWide gives "clusterWide",
 * isPurgeAllowed gives "purgeAllowed"), so renaming an accessor requires editing this list.
 */
@CsvTsvRootElement
@XmlRootElement(name = "DurableSubscriber")
@XmlType(propOrder = { "name", "channel", "durableType", "clusterWide", "persistent", "selector", "lastEventID",
		"storesize", "outStandingEvents", "pendingEvents", "lastWriteTime", "lastReadTime", "connections",
		"purgeAllowed" })
public class DurableSubscriberBean {

	private String name;
	private String channel;// Channel name
	// The handler stores one of the DurableType labels here, so a plain named durable reads
	// "Durable".
	private String durableType;// Shared/Durable/Serial
	private boolean clusterWide;
	private boolean persistent;
	private String selector;
	private long lastEventID;// Last written event Id
	// The handler fills this with the node's store size integer-divided by CommonHelperUtils.KB,
	// so any size below KB is stored as 0.
	private long storesize;// size of the outstanding events
	private long outStandingEvents;// no. of outstanding events
	private long pendingEvents;// no. of events in transaction
	// Holds a Date.toString text, or an empty string when formatting fails.
	private String lastWriteTime;// the time of last write to the
	// subscriber
	private String lastReadTime;
	// The handler sets this to true only for shared or serial durables.
	private boolean isPurgeAllowed;

	// Package-private, with no CsvTsvProperty. It stays null until setConnections runs, but the
	// handler always sets it.
	DurableConnectionsBean connections;// Connection details

	// The export ids here run from "1" to "13" in the same sequence as propOrder.
	@CsvTsvProperty(id = "1")
	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String dsName) {
		this.name = dsName;
	}

	@CsvTsvProperty(id = "2")
	@XmlElement(name = "channel")
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channelName) {
		this.channel = channelName;
	}

	@CsvTsvProperty(id = "3")
	@XmlElement(name = "durableType")
	public String getDurableType() {
		return durableType;
	}

	public void setDurableType(String durableType) {
		this.durableType = durableType;
	}

	@CsvTsvProperty(id = "4")
	@XmlElement(name = "clusterWide")
	public boolean getClusterWide() {
		return clusterWide;
	}

	public void setClusterWide(boolean clusterWide) {
		this.clusterWide = clusterWide;
	}

	@CsvTsvProperty(id = "5")
	@XmlElement(name = "persistent")
	public boolean getPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	@CsvTsvProperty(id = "6")
	@XmlElement(name = "selector")
	public String getSelector() {
		return selector;
	}

	public void setSelector(String sel) {
		this.selector = sel;
	}

	@CsvTsvProperty(id = "7")
	@XmlElement(name = "lastEventID")
	public long getLastEventID() {
		return lastEventID;
	}

	public void setLastEventID(long lastEventID) {
		this.lastEventID = lastEventID;
	}

	@CsvTsvProperty(id = "8")
	@XmlElement(name = "storesize")
	public long getStoresize() {
		return storesize;
	}

	public void setStoresize(long store) {
		this.storesize = store;
	}

	@CsvTsvProperty(id = "9")
	@XmlElement(name = "outStandingEvents")
	public long getOutStandingEvents() {
		return outStandingEvents;
	}

	public void setOutStandingEvents(long outStandEvents) {
		this.outStandingEvents = outStandEvents;
	}

	@CsvTsvProperty(id = "10")
	@XmlElement(name = "pendingEvents")
	public long getPendingEvents() {
		return this.pendingEvents;
	}

	public void setPendingEvents(long pendingEvents) {
		this.pendingEvents = pendingEvents;
	}

	@CsvTsvProperty(id = "11")
	@XmlElement(name = "lastWriteTime")
	public String getLastWriteTime() {
		return lastWriteTime;
	}

	public void setLastWriteTime(String time) {
		this.lastWriteTime = time;
	}

	@CsvTsvProperty(id = "12")
	@XmlElement(name = "lastReadTime")
	public String getLastReadTime() {
		return lastReadTime;
	}

	// The id "13" follows "12" even though the setter for lastReadTime sits below this method.
	@CsvTsvProperty(id = "13")
	@XmlElement(name = "purgeAllowed")
	public boolean isPurgeAllowed() {
		return isPurgeAllowed;
	}

	public void setPurgeAllowed(boolean purgeAllowed) {
		isPurgeAllowed = purgeAllowed;
	}

	public void setLastReadTime(String time) {
		this.lastReadTime = time;
	}

	public DurableConnectionsBean getConnections() {
		return connections;
	}

	public void setConnections(DurableConnectionsBean durableConnections) {
		this.connections = durableConnections;
	}
}
