package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nDurable;
import com.pcbsys.nirvana.client.nDurableViewer;
import com.pcbsys.nirvana.nAdminAPI.nDurableNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.administration.durablesubscibers.event.viewer.DurableEventListDTO;
import com.zallador.platform.management.nirvana.administration.events.EventDetailsDTO;
import com.zallador.platform.management.nirvana.administration.events.PurgeOperationDTO;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Administration entry point for durable subscribers of a realm server. It covers listing, details
 * and deletion, browsing stored events and purging them. Each call resolves the realm from the
 * runtime component afresh.
 */
@Component(service = Administration.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=durablesubscribers" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class DurableSubscribersMonitorImpl extends NirvanaRealmManager implements Administration {
	private static final Logger _logger = LoggerFactory.getLogger(DurableSubscribersMonitorImpl.class);

	private static final String CHANNEL_NAME_PROP = "channel";
	private static final String NAMED_OBJECT_NAME_PROP = "name";
	/**
	 * These are the two strings delete returns to the caller.
	 */
	private static final String DELETE_SUCCESS = "Deleted";
	private static final String DELETE_FAILURE = "Failed";

	/**
	 * The events of the most recent listing per runtime component, user and channel: filled by
	 * getDurableEvents, searched by getEventInfo.
	 */
	private final Map<String, List<nConsumeEvent>> eventCache = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Returns the list of Nirvana Durable Subscribers.
	 * 
	 * @param runtimeComponent
	 *            the resource
	 * @param args
	 *            the query params
	 * @return the list of Nirvana Durable Subscribers in an instance of
	 *         {@link DurableSubscribersBean}
	 */
	public DurableSubscribersBean list(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws IOException, NirvanaSPMException {

		DurableSubscribersBean durableSubscribers = new DurableSubscribersBean();
		nRealmNode realm = getRealmNode(runtimeComponent);
		// A null realm means none is connected, and the empty bean is returned unchanged.
		if (realm != null && realm.isConnected()) {
			DurableSubscribersManager dsManager = new DurableSubscribersManager(realm);
			List<DurableSubscriberBean> dsList = dsManager.getAllDurableSubscribers();
			durableSubscribers.setDurableSubscribers(dsList);			
		}		
		return durableSubscribers;
	}

	/**
	 * Gets the details of the durable identified by the channel and name arguments
	 * 
	 * @param runtimeComponent the resource
	 * @param args             the channel and name parameters
	 * @return the details of the durable encapsulated in an
	 *         instance of {@link DurableSubscriberBean}
	 */
	public DurableSubscriberBean details(RuntimeComponentEx runtimeComponent, Map<String, String> args)
			throws IOException, NirvanaSPMException {
		DurableSubscriberBean durableSubscriber = new DurableSubscriberBean();
		// When both keys are missing, the message names only the channel key.
		if (args.get(CHANNEL_NAME_PROP) == null || args.get(NAMED_OBJECT_NAME_PROP) == null) {
			_logger.error(Messages.getMessage("NUMSPME0116",
					new Object[] { (args.get(CHANNEL_NAME_PROP) == null ? CHANNEL_NAME_PROP : NAMED_OBJECT_NAME_PROP) }));
			throw new NirvanaSPMException("NUMSPME0116",
					new Object[] { (args.get(CHANNEL_NAME_PROP) == null ? CHANNEL_NAME_PROP : NAMED_OBJECT_NAME_PROP) }, this);
		}
		nRealmNode realm = getRealmNode(runtimeComponent);
		if (realm != null && realm.isConnected()) {
			DurableSubscribersManager dsManager = new DurableSubscribersManager(realm);
			durableSubscriber = dsManager.getDurableSubscriberByName(args.get(NAMED_OBJECT_NAME_PROP),
					args.get(CHANNEL_NAME_PROP));
		}
		return durableSubscriber;
	}

	/**
	 * Deletes the durable identified by the channel and name arguments
	 * 
	 * @param runtimeComponent
	 * @param args
	 * @return result of the remove operation
	 */
	public String delete(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws IOException, NirvanaSPMException {

		// The method reports DELETE_FAILURE when no connected realm exists or the manager's delete
		// returns false.
		String deleted = DELETE_FAILURE;
		// validate the parameters for the delete operation
		if (args.get(CHANNEL_NAME_PROP) == null || args.get(NAMED_OBJECT_NAME_PROP) == null) {
			_logger.error(Messages.getMessage("NUMSPME0116",
					new Object[] { (args.get(CHANNEL_NAME_PROP) == null ? CHANNEL_NAME_PROP : NAMED_OBJECT_NAME_PROP) }));
			throw new NirvanaSPMException("NUMSPME0116",
					new Object[] { (args.get(CHANNEL_NAME_PROP) == null ? CHANNEL_NAME_PROP : NAMED_OBJECT_NAME_PROP) }, this);
		}
		nRealmNode realm = getRealmNode(runtimeComponent);
		if(realm != null && realm.isConnected()) {
			DurableSubscribersManager dsManager = new DurableSubscribersManager(realm);
			if (dsManager.deleteDurableSubscriber(args.get(NAMED_OBJECT_NAME_PROP), args.get(CHANNEL_NAME_PROP))) {
				deleted = DELETE_SUCCESS;
			}
		}
		return deleted;		
	}

	/**
	 * Get the nRealmNode from the runtime component
	 * 
	 * @param runtimeComponent   Nirvana runtime component
	 * @return  the connected nRealmNode, or null
	 * @throws IOException 
	 * @throws NirvanaSPMException 
	 */
	private nRealmNode getRealmNode(RuntimeComponentEx runtimeComponent) throws IOException, NirvanaSPMException {
		// Only NirvanaRealmServer components have a realm. Any other component, or a realm that is
		// not connected, yields null.
		if (runtimeComponent instanceof NirvanaRealmServer) {
			nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
			if(realm != null && realm.isConnected()) { 
				return realm; 
			}
		}
		return null;
	}

	/**
	 * Gets the subscriber events for selected Durable component
	 * 
	 * @param runtimeComponent  Nirvana runtime component
	 * @param args              user provided arguments
	 * @return  the events wrapped in a {@link DurableEventListDTO}
	 * @throws NirvanaSPMException
	 */
	@SuppressWarnings("resource")
	public DurableEventListDTO getDurableEvents(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {

		final String durableName = args.get("durableName");
		final String channelName = args.get("chanName");

		_logger.debug("Retrieving events from durable:" + durableName + " and channel: " + channelName);
		// validate the arguments
		if (durableName == null || channelName == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		// initialize variables
		List<nConsumeEvent> events = new ArrayList<>();
		DurableEventListDTO wrappedEventList = new DurableEventListDTO();
		DurableSubscribersManager dsManager = null;
		// The caller's cache is emptied before the realm is even looked up. A failed listing
		// therefore leaves no old events for getEventInfo to find.
		List<nConsumeEvent> cache = new java.util.concurrent.CopyOnWriteArrayList<>();
		this.eventCache.put(runtimeComponent.getId() + '/' + args.get("user") + '/' + channelName, cache);
		
		nRealmNode realm = null;
		try {
			realm = getRealmNode(runtimeComponent);			
			dsManager = new DurableSubscribersManager(realm);
		} catch (Exception e) {
			_logger.error("Error while creating session. ", e);
			throw new NirvanaSPMException("NUMSPME0212", e);
		}
        
        nDurableNode durableNode = dsManager.getDurable(durableName, channelName);
		try {
			nDurable durable = durableNode.getDurable();
			// create the viewer
			nDurableViewer viewer = durable.createViewer();
			try {
			nConsumeEvent event;

			// At most 1000 events are read per call.
			int eventCount = 0;
			long size = 0;

			// read at most 1000 events or about 10 MB of event data
			while (size < NirvanaConstants.MAX_EVENT_SIZE) {
				if (eventCount == NirvanaConstants.DURABLE_MAX_EVENTS) {
					break;
				}
				// A null from the viewer means no more events are stored on the durable.
				event = viewer.next();
				if (event == null) {
					break;
				}
				// Events without data add nothing to size, so only the 1000-event cap limits them.
				if (event.getEventData() != null)
					size += event.getEventData().length;
				// Always keep the first event, even if it exceeds the size limit
				if(size >= NirvanaConstants.MAX_EVENT_SIZE && eventCount != 0)
					continue;
				// cache the events for later lookup by ID
				cache.add(event);
				events.add(event);
				// increase event counter
				eventCount++;
			}
			} finally {
				viewer.close();
			}

			// With no events read, the empty DTO created above is returned instead of calling the
			// converter.
			if (!events.isEmpty()) {
				// convert events to be displayed on the UI
				wrappedEventList = dsManager.convertDurableEventsToDTO(events, false, runtimeComponent, channelName);
			}
		} catch (Exception e) {
			_logger.error("Error while creating durable or durable viewerr. " + e.getMessage(), e);
			throw new NirvanaSPMException("NUMSPME0213", e);
		} 

		return wrappedEventList;
	}

	/**
	 * Gets information about the selected durable event from the event cache
	 *     	
	 * @return {@link EventDetailsDTO} of durable event
	 * @throws IOException 
	 * @throws NirvanaSPMException 
	 */
	public EventDetailsDTO getEventInfo(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException, IOException {
		final String eventID = args.get("eventID");
		final String channelName = args.get("chanName");

		_logger.debug("Retrieving event from cache with ID: " + eventID);

		if (eventID == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		nConsumeEvent foundEvent = null;
		// A non-numeric eventID throws NumberFormatException here; it is not wrapped in
		// NirvanaSPMException.
		long requestedEventID = Long.parseLong(eventID);
		for (nConsumeEvent event : eventCache.getOrDefault(runtimeComponent.getId() + '/' + args.get("user") + '/' + channelName, new ArrayList<>())) {
			if (event.getEventID() == requestedEventID) {
				foundEvent = event;
				break;
			}
		}

		// An ID not found among the last listed events fails here, even if the event still exists
		// on the durable.
		if(foundEvent == null) {
			throw new NirvanaSPMException("NUMSPME0346", new Object[] { eventID }, this);
		}

		DurableSubscribersManager dsManager;
		try {
			nRealmNode realm = getRealmNode(runtimeComponent);					
			dsManager = new DurableSubscribersManager(realm);
		} catch (Exception e) {
			_logger.error("Error while creating session. " + e.getMessage(), e);
			throw new NirvanaSPMException("NUMSPME0212", e);
		}

		// Only eventID is validated; chanName is passed on as given and may be null.
		return dsManager.convertDurableEventToDTO(foundEvent, runtimeComponent, channelName);
	}

	/**
	 * Purges single event from Durable, if purging is allowed for the durable.
	 * 
	 * @return  {@link PurgeOperationDTO} 
	 * @throws NirvanaSPMException
	 */
	public PurgeOperationDTO purgeSingleEvent(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
		final String durableName = args.get("durableName");
		final String eventID = args.get("eventID");
		final String channelName = args.get("chanName");

		_logger.debug("Purging single event on durable: " + durableName + " EID: " + eventID
				+ " channelName: " + channelName);

		if (durableName == null || eventID == null || channelName == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		// initialize variables
		PurgeOperationDTO purgeResult = new PurgeOperationDTO();
		nDurable durable = getDurableFromSubscribersManager(runtimeComponent, durableName, channelName);
		if (durable == null) {
			_logger.error(Messages.getMessage("NUMSPME0114", durableName, channelName));
			throw new NirvanaSPMException("NUMSPME0114", new Object[] { durableName, channelName }, this);
		}

		if (DurableSubscriberBeanHandler.isPurgeAllowed(durable)) {
			try {
				// Parsing happens inside the try, so a non-numeric eventID is reported as
				// NUMSPME0214.
				durable.remove(Long.valueOf(eventID));
				purgeResult.setPurgeResult("Event was successfuly purged from the durable.");
			} catch (Exception e) {
				_logger.error("Error while purging durable singe event. " + e.getMessage(), e);				
				purgeResult.setPurgeResult("NUMSPME0214");
				throw new NirvanaSPMException("NUMSPME0214", e);
			}
		} else {
			purgeResult.setPurgeResult("Purge operation on this durable type is not supported.");

			String type = getDurableType(durable);
			throw new NirvanaSPMException("NUMSPME0211", new Object[] { type }, this);
		}

		return purgeResult;
	}

	/**
	 * Purges events from Durable by EID Range, if purging is allowed for the durable.
	 * 
	 * @param runtimeComponent  Nirvana runtime component
	 * @param args              user provided arguments
	 * @return delete operation result {@link PurgeOperationDTO} 
	 * @throws NirvanaSPMException
	 */
	public PurgeOperationDTO purgeStartEndID(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
		final String durableName = args.get("durableName");
		final String startID = args.get("startEID");
		final String endID = args.get("endEID");
		final String channelName = args.get("chanName");

		_logger.debug("Purging event range from: " + startID + " to: " + endID 
				+ " on durable: " + durableName + " and channel: " + channelName);

		if (durableName == null || startID == null || endID == null || channelName == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		// initialize variables
		PurgeOperationDTO purgeResult = new PurgeOperationDTO();
		nDurable durable = getDurableFromSubscribersManager(runtimeComponent, durableName, channelName);
		if (durable == null) {
			_logger.error(Messages.getMessage("NUMSPME0114", durableName, channelName));
			throw new NirvanaSPMException("NUMSPME0114", new Object[] { durableName, channelName }, this);
		}

		long start;
		long end;

		if (DurableSubscriberBeanHandler.isPurgeAllowed(durable)) {
			try {
				// IDs are parsed inside the try, so malformed values surface as NUMSPME0214 rather
				// than as an argument error.
				start = Long.parseLong(startID);
				end = Long.parseLong(endID);

				durable.remove(start, end);
				purgeResult.setPurgeResult("Events where successfuly purged from the durable.");
			} catch (Exception e) {
				purgeResult.setPurgeResult("Purge operation was not successfull.");
				
				_logger.error("Error while purging durables by Range. " + e.getMessage(), e);				
				throw new NirvanaSPMException("NUMSPME0214", e);
			}
		} else {
			purgeResult.setPurgeResult("Purge operation on this durable type is not supported.");
		}

		return purgeResult;
	}

	/**
	 * Purges events from Durable by filter, if purging is allowed for the durable.
	 * 
	 * @param runtimeComponent  Nirvana runtime component
	 * @param args              user provided arguments
	 * @return delete operation result {@link PurgeOperationDTO} 
	 * @throws NirvanaSPMException
	 */
	public PurgeOperationDTO purgeFilter(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
		final String durableName = args.get("durableName");
		final String filter = args.get("filter");
		final String channelName = args.get("chanName");

		_logger.debug("Purging with filter: " + filter + " on durable: " + durableName + " channelName: " + channelName);

		if (durableName == null || filter == null || channelName == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		// initialize variables
		PurgeOperationDTO purgeResult = new PurgeOperationDTO();
		nDurable durable = getDurableFromSubscribersManager(runtimeComponent, durableName, channelName);
		if (durable == null) {
			_logger.error(Messages.getMessage("NUMSPME0114", durableName, channelName));
			throw new NirvanaSPMException("NUMSPME0114", new Object[] { durableName, channelName }, this);
		}

		if (DurableSubscriberBeanHandler.isPurgeAllowed(durable)) {
			try {
				durable.remove(filter);
				purgeResult.setPurgeResult("Events where successfuly purged from the durable.");
			} catch (Exception e) {
				purgeResult.setPurgeResult("Purge operation was not successfull.");
				_logger.error("Error while purging durables by filter. " + e.getMessage(), e);
				throw new NirvanaSPMException("NUMSPME0214", e);
			}
		} else {
			purgeResult.setPurgeResult("Purge operation on this durable type is not supported.");
		}

		return purgeResult;
	}

	/**
	 * Purges all events from Durable, if purging is allowed for the durable.
	 * 
	 * @param runtimeComponent  Nirvana runtime component
	 * @param args              user provided arguments
	 * @return  delete operation result {@link PurgeOperationDTO} 
	 * @throws NirvanaSPMException
	 */
	public PurgeOperationDTO purgeAll(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
		final String durableName = args.get("durableName");
		PurgeOperationDTO purgeResult = new PurgeOperationDTO();
		final String channelName = args.get("chanName");

		_logger.debug("Purging all events on durable: " + durableName + " and channel: " + channelName);

		if (durableName == null || channelName == null) {
			_logger.error("Invalid argument(s) provided. Please check your input fields.");
			throw new NirvanaSPMException("NUMSPME0217", this);
		}

		nDurable durable = getDurableFromSubscribersManager(runtimeComponent, durableName, channelName);
		if (durable == null) {
			_logger.error(Messages.getMessage("NUMSPME0114", durableName, channelName));
			throw new NirvanaSPMException("NUMSPME0114", new Object[] { durableName, channelName }, this);
		}

		if (DurableSubscriberBeanHandler.isPurgeAllowed(durable)) {
			try {
				durable.removeAll();
				purgeResult.setPurgeResult("All events on the durable have been purged.");
			} catch (Exception e) {
				purgeResult.setPurgeResult("Purge operation was not successfull.");
				_logger.error("Error while purging all durables" + e.getMessage(), e);
				throw new NirvanaSPMException("NUMSPME0214", e);
			}
		} else {
			purgeResult.setPurgeResult("Purge operation on this durable type is not supported.");
		}

		return purgeResult;
	}

	/**
	 * Helper method - gets the durable from subscribers manager
	 * 
	 * @param runtimeComponent  Nirvana runtime component
	 * @param durableName       durable name
	 * @param channelName       channel name
	 * @return	nDurable, or null if the durable node was not found
	 * @throws NirvanaSPMException
	 */
	@SuppressWarnings("resource")
	private nDurable getDurableFromSubscribersManager(RuntimeComponentEx runtimeComponent, String durableName, String channelName) throws NirvanaSPMException {
		DurableSubscribersManager  dsManager = null;
		nRealmNode realm = null;
		nDurable durable = null;

		// Any failure here, including realm lookup, is reported as NUMSPME0212. A missing durable
		// node gives null rather than an exception.
		try {			
			realm = getRealmNode(runtimeComponent);	
			dsManager = new DurableSubscribersManager(realm);
			nDurableNode durNode = dsManager.getDurable(durableName, channelName);
			if (durNode != null) { 
				durable = durNode.getDurable();
			}
		} catch (Exception e) {
			_logger.error("Error while creating session. " + e.getMessage(), e);
			throw new NirvanaSPMException("NUMSPME0212", e);
		}
		return durable;
	}

	/**
	 * Helper method - gets the type of durable
	 * 
	 * @param dur  Nirvana durable
	 * @return String - Type of  Durable
	 */
	private String getDurableType(nDurable dur) {
		// Shared is tested before serial, so a durable reporting both is typed SHARED. One
		// reporting neither is NAMED.
		if (dur.isShared()) {
			return DurableSubscriberBeanHandler.DurableType.SHARED.toString();
		} else if (dur.isSerial()) {
			return DurableSubscriberBeanHandler.DurableType.SERIAL.toString();
		} else {
			return DurableSubscriberBeanHandler.DurableType.NAMED.toString();
		}
	}
}
