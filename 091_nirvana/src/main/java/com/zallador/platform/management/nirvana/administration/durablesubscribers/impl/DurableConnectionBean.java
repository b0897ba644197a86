/*
 * Holds the figures for one connection to a durable subscriber. DurableSubscriberBeanHandler fills
 * it from a connection node, and JAXB writes the fields in propOrder.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With no accessor annotation, JAXB uses the public getter/setter pairs, and the propOrder names
 * must match those property names.
 */
@XmlRootElement
@CsvTsvRootElement
@XmlType(propOrder = { "id", "mode", "maxpending", "acknowledged", "rolledback", "pending", "lastread" })
public class DurableConnectionBean {

	private String id;
	// The handler sets this to "Async" when the node reports async, and to "Sync" otherwise.
	private String mode;
	// Filled from the connection node's window size.
	private long maxpending;
	private long acknowledged;
	private long rolledback;
	// Taken from the connection node's transaction depth.
	private long pending;
	// Holds Date.toString of the node's last read time, or an empty string if that conversion
	// throws.
	private String lastread;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public long getMaxpending() {
		return maxpending;
	}

	public void setMaxpending(long maxPending) {
		this.maxpending = maxPending;
	}

	public long getAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(long ac) {
		this.acknowledged = ac;
	}

	public long getRolledback() {
		return rolledback;
	}

	public void setRolledback(long rolledBack) {
		this.rolledback = rolledBack;
	}

	public void setPending(long pending) {
		this.pending = pending;
	}

	public long getPending() {
		return pending;
	}

	public String getLastread() {
		return lastread;
	}

	public void setLastread(String lastRead) {
		this.lastread = lastRead;
	}

}
