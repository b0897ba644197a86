/*
 * Turns admin API durable nodes into beans. getDurableSubscriber reads the node's flags and
 * counters, picks a type label, formats the last write and read times as Date strings, and then
 * calls getDurableSubscriberConnections to copy each connection node into a DurableConnectionBean.
 * All methods are static and share no state.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.pcbsys.nirvana.client.nDurable;
import com.pcbsys.nirvana.nAdminAPI.nDurableConnectionNode;
import com.pcbsys.nirvana.nAdminAPI.nDurableNode;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DurableSubscriberBeanHandler {

	/**
	 * toString returns the display label, so NAMED prints as "Durable".
	 */
	public static enum DurableType {
		SHARED("Shared"), NAMED("Durable"), SERIAL("Serial");

		private final String text;

		DurableType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return this.text;
		}

	}

	public static DurableSubscriberBean getDurableSubscriber(nDurableNode durableNode, String channelName) {

		DurableSubscriberBean durableSubscriber = new DurableSubscriberBean();

		durableSubscriber.setChannel(channelName);
		durableSubscriber.setName(durableNode.getName());

		// Shared is tested first, so a node that reports both shared and serial is labelled
		// "Shared". A node that is neither becomes "Durable".
		if (durableNode.isShared()) {
			durableSubscriber.setDurableType(DurableType.SHARED.toString());
		} else if (durableNode.isSerial()) {
			durableSubscriber.setDurableType(DurableType.SERIAL.toString());
		} else {
			durableSubscriber.setDurableType(DurableType.NAMED.toString());
		}

		durableSubscriber.setClusterWide(durableNode.isClusterWide());
		durableSubscriber.setPersistent(durableNode.isPersistent());
		// The selector comes from the underlying nDurable object and not from the node itself.
		durableSubscriber.setSelector(durableNode.getDurable().getSelector());
		durableSubscriber.setPurgeAllowed(isPurgeAllowed(durableNode.getDurable()));

		
		durableSubscriber.setLastEventID(durableNode.getLastEventId());
		// This is integer division. For example, a store size of half of KB gives 0.
		durableSubscriber.setStoresize(durableNode.getStoreSize() / CommonHelperUtils.KB);
		durableSubscriber.setOutStandingEvents(durableNode.getDepth());
		durableSubscriber.setPendingEvents(durableNode.getTransactionDepth());
		long publishTime = durableNode.getLastWriteTime();
		long recvTime = durableNode.getLastReadTime();
		// A time of 0 is still formatted as the epoch date, not left empty. An empty string
		// appears only if the conversion throws.
		try {
			Date publishDateAndTime = new Date(publishTime);
			durableSubscriber.setLastWriteTime(publishDateAndTime.toString());
		} catch (Exception e) {
			durableSubscriber.setLastWriteTime("");
		}
		try {
			Date recvDateAndTime = new Date(recvTime);
			durableSubscriber.setLastReadTime(recvDateAndTime.toString());
		} catch (Exception e) {
			durableSubscriber.setLastReadTime("");
		}

		// This is always set, with an empty list when the node has no connections.
		DurableConnectionsBean durableConnections = getDurableSubscriberConnections(durableNode);
		durableSubscriber.setConnections(durableConnections);

		return durableSubscriber;
	}

	private static DurableConnectionsBean getDurableSubscriberConnections(nDurableNode durableNode) {
		DurableConnectionsBean durableConnections = new DurableConnectionsBean();
		List<DurableConnectionBean> durableConnectionsList = new ArrayList<DurableConnectionBean>();

		// The iterator is walked once, and each element produces a new bean in iteration order.
		Iterator<nDurableConnectionNode> durableConnectionNodes = durableNode.getConnections();

		while (durableConnectionNodes.hasNext()) {
			DurableConnectionBean durableConnection = new DurableConnectionBean();
			nDurableConnectionNode durableConnectionNode = durableConnectionNodes.next();

			durableConnection.setId(durableConnectionNode.getId());
			durableConnection.setMode(durableConnectionNode.isAsync() ? "Async" : "Sync");
			durableConnection.setMaxpending(durableConnectionNode.getWindowSize());
			durableConnection.setAcknowledged(durableConnectionNode.getEventsAcked());
			durableConnection.setRolledback(durableConnectionNode.getEventsRolled());
			durableConnection.setPending(durableConnectionNode.getTransactionDepth());
			// A failure here only blanks lastread for this connection, and the loop goes on.
			try {
				Date lastReadTime = new Date(durableConnectionNode.getLastReadTime());
				durableConnection.setLastread(lastReadTime.toString());
			} catch (Exception e) {
				durableConnection.setLastread("");
			}
			durableConnectionsList.add(durableConnection);
		}
		// The freshly built list replaces the wrapper's default empty list.
		durableConnections.setDurableConnections(durableConnectionsList);
		return durableConnections;
	}

	/**
	 * Returns true when the durable is shared or serial and false otherwise. For example, a plain
	 * named durable gives false.
	 */
	public static boolean isPurgeAllowed(nDurable dur) {

		if (!(dur.isShared() || dur.isSerial())) {
			return false;
		}
		return true;
	}
}
