package com.zallador.platform.management.nirvana.administration.snoop;

import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannel;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventListener;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nRealmUnreachableException;
import com.pcbsys.nirvana.client.nReconnectHandler;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAlreadyInitialisedException;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.administration.events.EventDetailsDTO;
import com.zallador.platform.management.nirvana.administration.events.EventUtils;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a container for a single realm used by the {@link com.zallador.platform.management.nirvana.inventory.impl.RuntimeEventListenerFactory runtime event listener factory}.<br/> It
 * keeps track of the snooping preferences for each channel in the realm. It contains the session to the given realm.
 *
 */
public class RealmContainer implements nReconnectHandler
{

	private static final Logger _logger = LoggerFactory.getLogger(RealmContainer.class);

	private nRealmNode realm;

	private Map<String, ChannelContainer> channelContainers;

	private nSession session;

	private RuntimeComponentEx runtimeComponent;

	private SessionManager sessionManager;

	public RealmContainer(nRealmNode realm, RuntimeComponentEx runtimeComponent, SessionManager sessionManager)
	{
		this.channelContainers = new HashMap<>();
		this.runtimeComponent = runtimeComponent;
		this.realm = realm;
		this.sessionManager = sessionManager;
	}

	public nRealmNode getRealm()
	{
		return realm;
	}

	/**
	 * Stop all channel containers for the particular realm
	 */
	public void stop()
	{
		// Copy the names first, because stopChannel removes entries from the map and iterating
		// keySet directly would throw ConcurrentModificationException.
		Set<String> channelNames = new HashSet<>(channelContainers.keySet());
		for (String channelName : channelNames)
		{
			stopChannel(channelName);
		}
	}

	public nSession getSession() throws nIllegalArgumentException, nRealmUnreachableException, nSecurityException, nSessionNotConnectedException, nSessionAlreadyInitialisedException
	{
		// A new session is opened when none exists or the old one dropped, reusing the realm
		// node's session attributes and, when present, its user name.
		if (session == null || !session.isConnected())
		{
			nSession realmSession = realm.getSession();
			String userName = realmSession.getUsername();
			if (userName != null)
			{
				session = nSessionFactory.create(realmSession.getAttributes(), userName);
			}
			else
			{
				session = nSessionFactory.create(realmSession.getAttributes());
			}
			session.init();
			// Registering this object means disconnected() reports the realm to the session
			// manager.
			session.addReconnectHandler(this);
		}
		return session;
	}

	/**
	 * @return the MAP with channel containers of all currently listened channels under this realm container.
	 */
	public Map<String, ChannelContainer> getChannelContainers()
	{
		return channelContainers;
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the last snoop time is requested
	 * @return When was the last time the snooper was used for the channel. Returns null in case a channel was detected first time.
	 */
	public synchronized Instant getLastSnoopedTimeForChannel(String channelName)
	{
		// getChannelContainer adds an empty container for an unknown name, so this returns null
		// and leaves a new entry behind.
		return getChannelContainer(channelName).getLastSnoopTime();
	}

	/**
	 * Update the last time this channel snooper was used for listening.
	 * 
	 * @param channelName
	 *            the specific channel name for which the last snoop time is requested
	 */
	public synchronized void setLastSnoopedTimeForChannel(String channelName)
	{
		// Unlike the getters, this does not create a container, so unknown names are ignored.
		ChannelContainer channelContainer = channelContainers.containsKey(channelName) ? channelContainers.get(channelName) : null;
		if (channelContainer != null)
		{
			channelContainer.setLastSnoopTime(Instant.now());
		}
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the filtering criteria needs to be set
	 * @param originalFromEventId
	 *            the original channel"s from event ID filtering
	 * @param originalToEventId
	 *            the original channel"s to event ID filtering
	 * @param fromEventId
	 *            the modified from event ID parameter
	 * @param toEventId
	 *            the modified to event ID parameter
	 * @param filter
	 *            the channel selection filter parameter
	 */
	public void setFilteringCriteriaForChannel(String channelName, String originalFromEventId, String originalToEventId, long fromEventId, long toEventId, String filter)
	{
		ChannelContainer channelContainer = getChannelContainer(channelName);
		// Null original IDs are stored as empty strings, so the original ID getters return
		// non-null values once criteria are set.
		channelContainer.setOriginalFromEventId(originalFromEventId != null ? originalFromEventId : "");
		channelContainer.setOriginalToEventId(originalToEventId != null ? originalToEventId : "");
		channelContainer.setFromEventId(fromEventId);
		channelContainer.setToEventId(toEventId);
		channelContainer.setFilter(filter);
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the raw filtering criteria is requested
	 * @return original channel"s from event ID filter.
	 */
	public String getOriginalFromEventIdForChannel(String channelName)
	{
		return getChannelContainer(channelName).getOriginalFromEventId();
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the raw filtering criteria is requested
	 * @return original channel"s to event ID filter.
	 */
	public String getOriginalToEventIdForChannel(String channelName)
	{
		return getChannelContainer(channelName).getOriginalToEventId();
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the raw filtering criteria is requested
	 * @return Get the SQL filter used for channel selection.
	 */
	public String getFilterForChannel(String channelName)
	{
		return getChannelContainer(channelName).getFilter();
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the validation of the listener or reader is requested
	 * @return true if a channel listener or reader has been attached to this channel container.
	 */
	public boolean channelHasListenerOrReader(String channelName)
	{
		// An unknown name returns false without adding a container.
		return channelContainers.containsKey(channelName) ? channelContainers.get(channelName).hasListenerOrReader() : false;
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the total events number is requested
	 * @return Get the total number of snooped or peeked events for this channel
	 */
	public int getTotalNumberOfEvents(String channelName)
	{
		// For an unknown name this adds an empty container and returns 0.
		return getChannelContainer(channelName).getSnoopedEvents().size();
	}

	/**
	 * @param channelName
	 *            the specific channel name for which a snooped event is requested
	 * @return true if there are any events fetched or snooped for this channel
	 */
	public boolean hasSnoopedEventsForChannel(String channelName)
	{
		return channelContainers.containsKey(channelName) ? !channelContainers.get(channelName).getSnoopedEvents().isEmpty() : false;
	}

	/**
	 * @param channelName
	 *            the specific channel name for which a snooped or peeked events are requested
	 * @return List of all events fetched or snooped for this channel.
	 */
	public List<EventDetailsDTO> getSnoopedEventsForChannel(String channelName)
	{
		return getChannelContainer(channelName).getSnoopedEvents();
	}

	/**
	 * Add/fetch a new event or events for a channel.
	 * 
	 * @param channelName
	 *            the specific channel name to which a snooped or peeked event is added/fetched
	 * @param event
	 *            the event that was snooped or peeked
	 * @param channel
	 *            the channel or queue the event was taken from
	 */
	public void addSnoopedEventToChannel(String channelName, nConsumeEvent event, nAbstractChannel channel)
	{
		ChannelContainer channelContainer = getChannelContainer(channelName);
		// Events with an ID above toEventId are dropped; an ID equal to it is kept. No lower bound
		// is checked here.
		if (!(channelContainer.getToEventId() < event.getEventID()))
		{
			List<EventDetailsDTO> channelSnoopedEvents = channelContainer.getSnoopedEvents();
			// events larger than 10 MB are not kept
			if (!(event.getEventData().length > NirvanaConstants.MAX_EVENTS_DATASIZE_BYTES))
			{
				EventDetailsDTO snoopedEvent = EventUtils.createSnoopedEventDTO(event, runtimeComponent, channelName, channel);

				// The total is raised before the test below, so the new event's own size counts.
				// For example, 9 MB held plus a 2 MB event gives 11 MB and triggers eviction.
				updateEventsDataSize(channelName, event);
				Integer eventsDataSize = channelContainer.getEventsDataSize();
				// keep at most 10 MB of event data and at most 500 events per channel
				if (eventsDataSize < NirvanaConstants.MAX_EVENTS_DATASIZE_BYTES && getTotalNumberOfEvents(channelName) < NirvanaConstants.MAX_NUMBER_OF_EVENTS_PER_CHANNEL)
				{
					channelSnoopedEvents.add(snoopedEvent);
				}
				else if (eventsDataSize >= NirvanaConstants.MAX_EVENTS_DATASIZE_BYTES)
				{
					// The byte limit is checked before the count limit, so when both are reached
					// only freeDataSpace runs.
					freeDataSpace(channelName, event);
					channelSnoopedEvents.add(snoopedEvent);
				}
				else if (getTotalNumberOfEvents(channelName) >= NirvanaConstants.MAX_NUMBER_OF_EVENTS_PER_CHANNEL)
				{
					// Dropping the oldest event keeps the list at 500 once the count limit is
					// reached.
					freeSpace(channelName);
					channelSnoopedEvents.add(snoopedEvent);
				}
			}
		}
	}

	/**
	 * Add the newly created snoop event listener to the channel.
	 * 
	 * @param channelName
	 *            the specific channel name for which a snooped or peeked event is called
	 * @param listener
	 *            a snoop listener for this specific channel.
	 * @param fromIdFilter
	 *            the modified from event ID parameter
	 * @param toIdFilter
	 *            the modified to event ID parameter
	 * @param contentFilter
	 *            the SQL filter used to select the events
	 * @throws NirvanaSPMException
	 */
	public void addListenerToChannel(String channelName, nEventListener listener, long fromIdFilter, long toIdFilter, String contentFilter) throws NirvanaSPMException
	{
		// When the realm is null or disconnected, this returns without subscribing and without an
		// error.
		if (realm != null && realm.isConnected())
		{
			try
			{
				nAbstractChannel channel = getSession().findChannel(new nChannelAttributes(channelName));
				// findChannel can return a non-nChannel; then nothing is subscribed or recorded.
				if (channel instanceof nChannel)
				{
					((nChannel) channel).addSubscriber(listener, contentFilter, fromIdFilter);
					
					// The listener is recorded only after addSubscriber returns, so a failed
					// subscription leaves nothing for stopChannel to remove.
					getChannelContainer(channelName).setEventListener(listener);
				}
			}
			catch (nBaseClientException e)
			{
				throw new NirvanaSPMException("NUMSPME0316", new Object[] { channelName }, e, this);
			}
		}
	}

	/**
	 * Add the newly created queue peeker to the queue.
	 * 
	 * @param queueName
	 *            the specific queue name for which a snooped or peeked event is called
	 * @param peeker
	 *            a queue peeker for this specific queue.
	 * @throws NirvanaSPMException
	 */
	public void addPeekerToQueue(String queueName, com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread peeker) throws NirvanaSPMException

	{
		if (realm != null && realm.isConnected())
		{
			try
			{
				nAbstractChannel queue = getSession().findQueue(new nChannelAttributes(queueName));
				if (queue instanceof nQueue)
				{
					// The peeker is stored only after startThread returns.
					peeker.startThread();
					getChannelContainer(queueName).setQueuePeeker(peeker);
				}
			}
			catch (nBaseClientException e)
			{
				throw new NirvanaSPMException(e);
			}
		}
	}

	/**
	 * Stop listening for channel events and clear any fetched or snooped events for the channel.
	 * 
	 * @param channelName
	 *            the specific channel name on which the stop operation has been called
	 */
	public void stopChannel(String channelName)
	{
		ChannelContainer channelContainer = getChannelContainer(channelName);
		try
		{
			nEventListener listener = channelContainer.getEventListener();
			// When a container holds both a listener and a peeker, only the listener is detached.
			if (listener != null)
			{
				removeListenerFromChannel(channelName, listener);
			}
			else
			{
				com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread queuePeeker = channelContainer.getQueuePeeker();
				if(queuePeeker != null)
				{
					queuePeeker.stopThread();
				}
			}
		}
		catch (nBaseClientException e)
		{
			// Unsubscribe failures are logged rather than thrown, so stop() carries on with the
			// remaining channels.
			_logger.error(Messages.getMessage("NUMSPME0318", new Object[] { channelName }),e);
		}
		finally
		{
			// Runs even when unsubscribing fails, so the events and the container are always
			// removed.
			channelContainer.clear();
			removeChannelContainer(channelName);
		}
	}

	/**
	 * Stop snooper an clear any fetched or snooped events for this channel.
	 * 
	 * @param channelName
	 *            the specific channel name on which the remove operation has been called
	 */
	public void removeChannel(String channelName)
	{
		// This detaches a listener or stops a peeker, then drops the events and the container.
		if (channelContainers.containsKey(channelName))
		{
			stopChannel(channelName);
		}
	}

	/**
	 * @param channelName
	 * @param fromEventId
	 * @param toEventId
	 * Remove all the events from the container for the specific channel
	 * that fall within the range of from and to event IDs
	 */
	public void removeSnoopedEvents(String channelName, long fromEventId, long toEventId)
	{
		ChannelContainer channelContainer = getChannelContainer(channelName);
		List<EventDetailsDTO> events = channelContainer.getSnoopedEvents();
		int sizeOfRemovedEvents = 0;
		Iterator<EventDetailsDTO> it = events.iterator();
		while (it.hasNext())
		{
			EventDetailsDTO event = it.next();
			// Both bounds are inclusive; when fromEventId is greater than toEventId nothing is
			// removed.
			if (event.getId() >= fromEventId && event.getId() <= toEventId)
			{
				sizeOfRemovedEvents += event.getDataSize();
				it.remove();
			}
		}
		channelContainer.decreaseEventsDataSize(sizeOfRemovedEvents);
	}

	/**
	 * Removes one or more events that contain data whose size sums up to freeing as much space as needed
	 * @param channelName the name of the channel for which space needs to be freed
	 * @param event the event that cannot be stored due to data constraints
	 */
	private void freeDataSpace(String channelName, nConsumeEvent event)
	{
		int spaceNeededInBytes = event.getEventData().length;
		int eventsToBeRemoved = 0;
		int spaceSum = 0;

		ChannelContainer channelContainer = getChannelContainer(channelName);
		List<EventDetailsDTO> allSnoopedEvents = channelContainer.getSnoopedEvents();

		// Sums sizes starting from the oldest event. eventsToBeRemoved ends as the number of
		// events summed until the running sum reaches the needed size. For example, sizes 2, 2 and 3
		// with 5 needed give sums 2, 4 and 7, and eventsToBeRemoved is 3.
		for(int i=0; i<allSnoopedEvents.size(); i++)
		{
			spaceSum += allSnoopedEvents.get(i).getDataSize();
			eventsToBeRemoved = i + 1;
			if(spaceSum >= spaceNeededInBytes)
				break;
		}

		int eventIndex = 0, sizeOfRemovedEvents = 0;
		// The do-while removes before its first test, so the list must hold at least one event
		// here.
		do{
			sizeOfRemovedEvents += allSnoopedEvents.get(0).getDataSize();
			allSnoopedEvents.remove(0);
		}while(++eventIndex < eventsToBeRemoved);

		// The byte total is lowered by exactly the sizes removed in the loop above.
		channelContainer.decreaseEventsDataSize(sizeOfRemovedEvents);
	}

	/**
	 * Removes one snooped event
	 *
	 * @param channelName the name of the channel for which a space needs to be freed
	 */
	private void freeSpace(String channelName)
	{
		// Removes the oldest event and requires a non-empty list; eventsDataSize is lowered by
		// its size.
		ChannelContainer channelContainer = getChannelContainer(channelName);
		channelContainer.decreaseEventsDataSize(channelContainer.getSnoopedEvents().remove(0).getDataSize());
	}

	/**
	 * Update the events data with the size of the newest fetched event
	 * @param channelName the name of the channel for which data will be updated
	 * @param event the event whose data size is to be added
	 */
	private void updateEventsDataSize(String channelName, nConsumeEvent event)
	{
		getChannelContainer(channelName).increaseEventsDataSize(event.getEventData().length);
	}

	/**
	 * @return true if this realm container has any channel containers attached.
	 */
	public boolean hasChannelContainers()
	{
		return !channelContainers.isEmpty();
	}
	
	@Override
	public String toString()
	{
		return realm.toString();
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the channel container is requested
	 * @return Get the channel container attached to a specific channel in a realm.
	 */
	private ChannelContainer getChannelContainer(String channelName)
	{
		if (!channelContainers.containsKey(channelName))
		{
			channelContainers.put(channelName, new ChannelContainer());
		}
		return channelContainers.get(channelName);
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the channel container is to be removed
	 */
	private void removeChannelContainer(String channelName)
	{
		channelContainers.remove(channelName);
		// The session is closed once the last container goes, and the next getSession call opens a
		// new one.
		if (channelContainers.isEmpty())
		{
			if (session != null)
			{
				session.close();
			}
			session = null;
		}
	}

	/**
	 * @param channelName
	 *            the specific channel name for which the listener should be removed
	 * @param listener
	 *            to be removed
	 * @throws nBaseClientException
	 */
	private void removeListenerFromChannel(String channelName, nEventListener listener) throws nBaseClientException
	{
		// When the realm is disconnected this does nothing; stopChannel still removes the
		// container afterwards.
		if (realm != null && realm.isConnected())
		{
			nChannel channel = getSession().findChannel(new nChannelAttributes(channelName));
			channel.removeSubscriber(listener);
		}
	}

	@Override
	public void disconnected(nSession session)
	{
		// Assumes runtimeComponent is a NirvanaRealmServer, otherwise this throws
		// ClassCastException; the realm name is the key passed on.
		sessionManager.onSessionDisconnected(((NirvanaRealmServer) runtimeComponent).getRealmName());
	}

	@Override
	public void reconnected(nSession p_ses)
	{

	}

	@Override
	public boolean tryAgain(nSession p_ses)
	{
		// Always asks the client to keep retrying the connection.
		return true;
	}

}
