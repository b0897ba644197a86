package com.zallador.platform.management.nirvana.administration.snoop;

import com.pcbsys.nirvana.client.nEventListener;
import com.zallador.platform.management.nirvana.administration.events.EventDetailsDTO;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used as a container for a single channel by the {@link RealmContainer} class.<br/>
 * It keeps track of the snooping preferences for the specific channel and contains the snooped events.
 *
 */
public class ChannelContainer
{

	private String originalFromEventId;

	private String originalToEventId;

	private long fromEventId;

	private long toEventId;

	private String filter;

	private nEventListener eventListener;

	private com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread queuePeeker;

	private List<EventDetailsDTO> snoopedEvents;

	private Instant lastSnoopTime;

	/**
	 * Starts at zero and is raised by the data length of each accepted event before the limit
	 * check; clear() leaves it unchanged.
	 */
	private int eventsDataSize;

	public ChannelContainer()
	{
		// The list starts empty, so the size and emptiness checks in RealmContainer need no null
		// test unless setSnoopedEvents is given null.
		snoopedEvents = new ArrayList<>();
	}

	/**
	 * Empty all events detected by this channel snooper.
	 */
	public void clear()
	{
		// Only the stored events are dropped; the listener, peeker, filter settings and byte total
		// stay as they are.
		this.snoopedEvents.clear();
	}

	public String getOriginalFromEventId()
	{
		return originalFromEventId;
	}

	public void setOriginalFromEventId(String originalFromEventId)
	{
		this.originalFromEventId = originalFromEventId;
	}

	public String getOriginalToEventId()
	{
		return originalToEventId;
	}

	public void setOriginalToEventId(String originalToEventId)
	{
		this.originalToEventId = originalToEventId;
	}

	public long getFromEventId()
	{
		return fromEventId;
	}

	public void setFromEventId(long fromEventId)
	{
		this.fromEventId = fromEventId;
	}

	public long getToEventId()
	{
		return toEventId;
	}

	public void setToEventId(long toEventId)
	{
		this.toEventId = toEventId;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public nEventListener getEventListener()
	{
		return eventListener;
	}

	public void setEventListener(nEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	public com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread getQueuePeeker()
	{
		return queuePeeker;
	}

	public void setQueuePeeker(com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread queuePeeker)
	{
		this.queuePeeker = queuePeeker;
	}

	/**
	 * @return True if this channel snooper has listener or peeker attached to it.
	 */
	public boolean hasListenerOrReader()
	{
		// True when either one is set; RealmContainer.stopChannel detaches the listener in
		// preference to the peeker.
		return this.eventListener != null || this.queuePeeker != null;
	}

	public List<EventDetailsDTO> getSnoopedEvents()
	{
		// Returns the live list; RealmContainer adds and evicts events through this reference.
		return snoopedEvents;
	}

	public void setSnoopedEvents(List<EventDetailsDTO> snoopedEvents)
	{
		this.snoopedEvents = snoopedEvents;
	}

	public Instant getLastSnoopTime()
	{
		return lastSnoopTime;
	}

	public void setLastSnoopTime(Instant lastSnoopTime)
	{
		this.lastSnoopTime = lastSnoopTime;
	}

	public int getEventsDataSize()
	{
		return eventsDataSize;
	}

	/**
	 * Increases the size of events data by the provided size
	 * 
	 * @param size
	 *            a positive integer value that represents the size (in bytes) by which the events' data will be increased
	 */
	public void increaseEventsDataSize(int size)
	{
		// There is no range check: a negative size lowers the total, and int addition wraps past
		// Integer.MAX_VALUE.
		this.eventsDataSize += size;
	}

	/**
	 * Decreases the size of events data by the provided size
	 * 
	 * @param size
	 *            a positive integer value that represents the size (in bytes) by which the events' data will be decreased
	 */
	public void decreaseEventsDataSize(int size)
	{
		this.eventsDataSize -= size;
	}
}
