package com.zallador.platform.management.nirvana.administration.queues.impl;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventProperties;
import com.pcbsys.nirvana.client.nProtobufEvent;
import com.pcbsys.nirvana.client.nTransaction;
import com.pcbsys.nirvana.client.nTransactionAttributes;
import com.pcbsys.nirvana.client.nTransactionFactory;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.administration.events.EventDetailsDTO;
import com.zallador.platform.management.nirvana.administration.events.EventUtils;
import com.zallador.platform.management.nirvana.administration.events.PurgeOperationDTO;
import com.zallador.platform.management.nirvana.administration.events.SnoopedEventDTO;
import com.zallador.platform.management.nirvana.administration.events.SnoopedEventsDTO;
import com.zallador.platform.management.nirvana.administration.publish.EventPublishResultDTO;
import com.zallador.platform.management.nirvana.administration.publish.InternalEventPropertiesParser;
import com.zallador.platform.management.nirvana.administration.publish.JsonEventPropertiesParser;
import com.zallador.platform.management.nirvana.administration.snoop.ChannelSnoopResultDTO;
import com.zallador.platform.management.nirvana.administration.snoop.RealmContainer;
import com.zallador.platform.management.nirvana.administration.snoop.SessionManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.StampedLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 The main responsibility of this class is to keep track of all active listeners/readers, the
 * (recently) snooped events and the associated channels/queues
 * for the different users and realms. The main data structure used for that purpose is
 * the <em>userStores</em> field.</p>
<p>The userStores field is a <em>Map</em> where
 * <li> the <em>key</em> is a <em>String</em> that identifies a user.
 * <li> the <em>value</em> is a <em>Set</em> of <em>RealmContainer</em> objects that a user
 * has created, one RealmContainer for each realm. Such an object contains the nRealmNode
 * object used to connect to the particular realm and, also, another map which contains for
 * each channel the listener or reader that has been started along with the recently snooped
 * events.</p>
 * <p>In order to enable concurrent access to the userStores object and its contents, a
 * "read/write StampedLock" is utilized. As a consequence, all access to userStores is/must
 * be done via the locks provided by that StampedLock.
 * This, of course, include the addEvent() call, issued by Nirvana clients whenever they
 * receive a event on behalf of a listener/reader. If the event can't be successfully added
 * InterruptedException is raised by the locking mechanism and the event is just ignored. 
 *
 */
public abstract class ChannelQueueMonitoring extends NirvanaRealmManager implements SessionManager {
    private static final Logger _logger = LoggerFactory.getLogger(ChannelQueueMonitoring.class);

    protected static final String CHANNEL_FROM_EID_FILTER = "fromeid";
    protected static final String CHANNEL_TO_EID_FILTER = "toeid";
    protected static final String CHANNEL_TEXT_FILTER = "filter";
    protected static final String EVENT_ID_PARAM = "id";
    private static final String EVENT_TAG_PARAM = "tag";
    private static final String EVENT_TTL_PARAM = "ttl";
    private static final String EVENT_PERSISTENT_PARAM = "persistent";
    private static final String EVENT_TRANSIENT_PARAM = "transient";
    private static final String EVENT_PROPERTIES_PARAM = "properties";
    private static final String INTERNAL_EVENT_PROPERTIES_PARAM = "internalproperties";
    private static final String EVENT_NUMBER_OF_PUB_PARAM = "pubcount";
    private static final String PROTOBUF_PARAM = "sendasprotobuf";
    private static final String PURGE_ORIGINAL_EVENT = "purgeoriginal";
    private static final String REPUBLISH_EVENT = "republish";
    private static final String PROTOBUF_DESCRIPTOR_PARAM = "protobufdescriptor";

    protected static final String DELETE_SUCCESS = "Event successfully purged";
    protected static final String DELETE_EVENTS_SUCCESS = "Events successfully purged";
    protected static final String DELETE_FAILURE = "Failed to purge event";

    /// if the channel gets deleted, a special event is generated - this is its ID
    private static final long CHANNEL_DELETED_EVENT_ID = -2;

    /**
     * Static, so every instance and subclass shares this one lock even though each instance has
     * its own userStores. StampedLock is not reentrant: code that already holds a stamp, such as
     * handleChannelDeleted and stopSnoopingOnChannel, must never lock it again, or the thread
     * blocks on itself.
     */
    private static StampedLock snoopLock = new StampedLock();

    private volatile boolean activated;

    private Map<String, Set<RealmContainer>> userStores = new HashMap<>();

    private ChannelQueueMonitoring.InactivityMonitorThread inactivityMonitorThread;

    /**
    This is an internal thread used to periodically check if there is currently no listener/
     * reader active and automatically stop it. It's exiting as soon as it is detected that
    there is no userstores object left.
     */
    public class InactivityMonitorThread extends Thread {
        // the amount of seconds after which the inactivity monitor thread will disconnect an
        // inactive realm session
        private static final int MAX_SNOOPING_TIME_SECONDS = 300;

        // how often the inactivity monitor thread will wake up to check for no snoop listener
        private static final int NO_SNOOP_CHECK_INTERVAL = 3000;

        /**
         * Reused across passes and emptied at the end of each cleanup.
         */
        private List<String> usersToRemove = new ArrayList<>();

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    // aquire the writelock - if waiting for it is interrupted -
                    // InterruptedException is raised
                    long writeStamp = snoopLock.writeLockInterruptibly();
                    try {
                        // check if there are any inactive listeners/readers and remove them
                        // from the userStores object
                        cleanup();
                        if (userStores.isEmpty()) {
                            // no more listeners - we can exit this thread
                            _logger.debug("No more users - exiting the inactivity monitor thread");
                            // Cleared while still holding the write lock. A later startSnoop then
                            // sees null and starts a new thread, even if this one has not fully
                            // ended yet.
                            inactivityMonitorThread = null;
                            return;
                        }
                    } catch (Exception e) {
                        _logger.error(Messages.getMessage("NUMSPME0323"), e);
                    } finally {
                        snoopLock.unlock(writeStamp);
                    }
                    // The nap happens after unlocking, so other operations are not blocked during
                    // the 3000 ms interval.
                    takeNap();
                }
                catch (InterruptedException e) {
                    // Restores the flag cleared by the exception so the while condition ends the
                    // loop.
                    interrupt();
                }
            }
            _logger.debug("Inactivity monitor thread completed");
        }

        /**
         * Iterates over all the channel containers, checks if they are inactive for too long
         * and removes them, if it is the case.
         */
        private void cleanup() {
            _logger.debug("Checking for unused channel containers");

            Instant now = Instant.now();
            for (String userName : userStores.keySet()) {
                cleanupUserRealmContainers(userName, now);
            }

            // remove any user that does not have any realm left
            for (String user : usersToRemove)
                userStores.remove(user);
            usersToRemove.clear();
        }

        private void cleanupUserRealmContainers(String userName, Instant now) {
            Set<RealmContainer> realmContainers = userStores.get(userName);

            // get the realm container objects sequentially
            Iterator<RealmContainer> realmContainersIterator = realmContainers.iterator();
            while (realmContainersIterator.hasNext()) {
                RealmContainer realmContainer = realmContainersIterator.next();
                // get all the channels/queues that have active listeners/readers
                // associated and iterate over them
                Set<String> channelNames = new HashSet<String>(realmContainer.getChannelContainers().keySet());
                for (String channelName : channelNames) {
                    // for each channel obtain the last snoop time and
                    // compare it with the timestamp "now"
                    long ellapsedTimeSinceLastSnoop = Duration.between(realmContainer
                            .getLastSnoopedTimeForChannel(channelName), now).getSeconds();
                    // getSeconds truncates, so 299.9 s counts as 299. With a 3000 ms nap, a
                    // channel left unpolled for 300 s is stopped at the latest about 303 s after
                    // its last snoop, plus any time spent waiting for the lock.
                    if (ellapsedTimeSinceLastSnoop >= MAX_SNOOPING_TIME_SECONDS) {
                        // if the difference is >= than max allowed time - remove this listener
                        // from the channel
                        _logger.debug("Channel container {} in realm container {} of user {} is not used. "
                                + "Stopping and removing it.", channelName, getRealmContainerName(realmContainer),
                            userName);
                        realmContainer.stopChannel(channelName);
                    }
                }

                if (!realmContainer.hasChannelContainers()) {
                    // there are no channel containers remained for this realm container - remove it
                    _logger.debug("Removing the realm container for {} of user {}, as it has no " +
                            "other channel containers", getRealmContainerName(realmContainer), userName);
                    realmContainersIterator.remove();
                }
            }

            if (realmContainers.isEmpty()) {
                // there are no realm containers left for this user - add it to map of users to remove
                _logger.debug("Removing user {}, as it has no other realm containers", userName);
                usersToRemove.add(userName);
            }
        }

        private void takeNap() {
            try {
                // sleep for a while
                Thread.sleep(NO_SNOOP_CHECK_INTERVAL);
            } catch (InterruptedException e) {
                // if some other thread interrupted the quietness of this thread, reset
                // its "interrupted" status and exit the thread
                interrupt();
            }
        }
    }

    public void activate() {
        _logger.debug("ChannelQueueMonitoring.activate() called");

        // Until this is set, addEvent drops every incoming event.
        activated = true;
    }

    public void deactivate() {
        _logger.debug("ChannelQueueMonitoring.deactivate() called");

        // grab a write lock on the activeListeners map
        long writeStamp = snoopLock.writeLock();
        try {
            // close all NirvanaChannelContainer objects
            stopInactivityMonitorThread();

            for (Map.Entry<String, Set<RealmContainer>> userStoreEntry : userStores.entrySet()) {
                for (RealmContainer realmContainer : userStoreEntry.getValue()) {
                    _logger.debug("Stopping realm container for {} of user {}",
                        getRealmContainerName(realmContainer), userStoreEntry.getKey());
                    // close the corresponding realm session
                    realmContainer.stop();
                }
                // clear all the different channels created for this user
                userStoreEntry.getValue().clear();
            }
            // clear the whole list of users
            userStores.clear();
        } finally {
            // Reset in finally so that addEvent starts dropping events even if stopping a
            // container throws.
            activated = false;
            snoopLock.unlock(writeStamp);
        }
    }

    /**
     * Returns events snooped recently for different channels
     */
    public SnoopedEventsDTO snoop(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.snoop() called");

        String channelName = args.get("name");
        String userName = args.get("user");
        validateChannelName(channelName, runtimeComponent);
        validateUserName(userName);

        _logger.debug("  channel: {}, user: {}", channelName, userName);

        SnoopedEventsDTO result = new SnoopedEventsDTO();

        // NOTE: work only with the original queueEids and filter for that channel
        // these are private fields of nNirvanaChannelContainer and can only
        // be accessed through proper methods

        // grab a read lock so if the listener is stopped, we would wait till it is
        // removed from the activeListeners map if it exists
        long readStamp = snoopLock.readLock();
        try {
            RealmContainer container = findRealmContainer(runtimeComponent, userName, userStores);

            if (container != null) {
                if (container.channelHasListenerOrReader(channelName)) {
                    // fill a list of SnoopedEvent objects if there are any cached data in
                    // the corresponding nNirvanaChannelContainer
                    fillSnoopedEventsList(container, channelName, result);
                    result.setFromEventId(container.getOriginalFromEventIdForChannel(channelName));
                    result.setToEventId(container.getOriginalToEventIdForChannel(channelName));
                    result.setFilter(container.getFilterForChannel(channelName));
                }
                // update the timestamp for this moment
                container.setLastSnoopedTimeForChannel(channelName);
                // Reported as started while cached events remain, even after the listener/reader
                // itself is gone.
                result.setSnoopStarted(container.hasSnoopedEventsForChannel(channelName) ||
                        container.channelHasListenerOrReader(channelName));
                _logger.debug("Returning {} snooped events", result.getSnoopedEvents().size());
                return result;
            }
        } finally {
            snoopLock.unlock(readStamp);
        }

        // Reached only when the user has no container for this realm.
        _logger.debug("Snoop not started - returning no events");
        // return that no snooping is started on the channel
        result.setSnoopStarted(false);
        return result;
    }

    /**
     * Attempt to start a (durable) listener/reader for a channel
     * @param runtimeComponent The instance of the type com.zallador.platform.management.inventory.spi.RuntimeComponentEx
     * representing a Nirvana server instance
     * @param args the arguments to the operation (channel name, user name or queue name and its filter settings)
     * @return ChannelSnoopResultDTO object containing information if the snoop could be started
     * @throws NirvanaSPMException NirvanaSPMException if the operation fails
     */
    public ChannelSnoopResultDTO startSnoop(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.startSnoop() called");

        String channelName = args.get("name");
        String userName = args.get("user");
        validateChannelName(channelName, runtimeComponent);
        validateUserName(userName);

        long fromEid = extractFromEventIdValue(args);
        long toEid = extractToEventIdValue(args);
        String filter = getEventContentFilter(args.get(CHANNEL_TEXT_FILTER));

        _logger.debug("  channel/queue: {}, user: {}, from EID: {}, to EID: {}, filter: {}", channelName, userName,
                fromEid, toEid, filter);

        // Resolved before locking, so an unreachable or disconnected realm throws before the write
        // lock is ever taken.
        nRealmNode realm = getRealmNode(runtimeComponent);

        // grab a write lock so that no other thread will access the activeListeners map and
        // its content while we work with it
        long writeStamp = snoopLock.writeLock();
        try {
            RealmContainer container;
            if (!userStores.containsKey(userName)) {
                // "user" is not a key of the activeListeners map yet - create a new HashSet
                // for the created channel and set it as a value for the "user" key in the map
                userStores.put(userName, new HashSet<>());
                container = new RealmContainer(realm, runtimeComponent, this);
                userStores.get(userName).add(container);
            } else {
                // "user" exitsts in the map as a key - attempt to find the nRealmNode object for
                // the realm to which the Nirvana server instance that the operation is invoked on
                // connects to
                container = retrieveContainer(realm, userName, userStores, runtimeComponent);
            }
            if (container != null) {
                // the container object exists or is created - check if the channel has any
                // active listeners/readers currently
                if (!container.channelHasListenerOrReader(channelName)) {
                    try {
                        // there is no listener or reader associated with this channel
                        // - create a new one and add it to the HashSet if it has been successfully started
                        addListenerToChannel(fromEid, toEid, filter, channelName, container,
                            getChannel(runtimeComponent, channelName));

                        // if the container object already exists and the channel is known
                        // update its equivalent fields and the timestamp for this moment
                        container.setFilteringCriteriaForChannel(channelName, args.get(CHANNEL_FROM_EID_FILTER),
                                args.get(CHANNEL_TO_EID_FILTER), fromEid, toEid, filter);
                        container.setLastSnoopedTimeForChannel(channelName);

                        // Started only after the listener/reader is registered, so a failed start
                        // never launches the monitor.
                        startInactivityMonitorThread();
                    } catch (nBaseClientException e) {
                        // Rolls back by stopping the half-created channel and, if they became
                        // empty, removing the realm container and the user entry this call may
                        // have just added.
                        stopSnoopingOnChannel(container, channelName, userName);
                        throw new NirvanaSPMException(errorCannotStartSnooping(), new Object[]{channelName}, e, this);
                    } catch (NirvanaSPMException e) {
                        stopSnoopingOnChannel(container, channelName, userName);
                        throw e;
                    }
                }
            }
        } finally {
            snoopLock.unlock(writeStamp);
        }

        // return ok to the user
        _logger.debug("Snoop started");
        ChannelSnoopResultDTO result = new ChannelSnoopResultDTO();
        result.setSnoopStarted(true);
        return result;
    }

    /**
     * Attempt to stop a (durable) listener/reader for a channel
     * @param runtimeComponent The instance of the type com.zallador.platform.management.inventory.spi.RuntimeComponentEx
     * representing a Nirvana server instance
     * @param args the arguments to the operation (channel name or queue and user name)
     * @return ChannelSnoopResultDTO object containing information if the snoop could be stopped
     * @throws NirvanaSPMException NirvanaSPMException if the operation fails
     */
    public ChannelSnoopResultDTO stopSnoop(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.stopSnoop() called");

        ChannelSnoopResultDTO result = new ChannelSnoopResultDTO();
        String channelName = args.get("name");
        String userName = args.get("user");
        validateChannelName(channelName, runtimeComponent);
        validateUserName(userName);

        _logger.debug("  channel/queue: {}, user: {}", channelName, userName);

        long writeStamp = snoopLock.writeLock();
        try {
            RealmContainer container = findRealmContainer(runtimeComponent, userName, getUserStores());
            if (container != null) {
                stopSnoopingOnChannel(container, channelName, userName);
            }
        } finally {
            snoopLock.unlock(writeStamp);
        }
        // return ok to the user
        _logger.debug("Snoop stopped");
        // Reports stopped even when no container or channel was found, so stopping twice is not an
        // error.
        result.setSnoopStarted(false);
        return result;
    }

    public EventDetailsDTO event(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.event() called");

        String channelName = args.get("name");
        String userName = args.get("user");
        validateChannelName(channelName, runtimeComponent);
        validateUserName(userName);
        long eventId = extractEventId(args, EVENT_ID_PARAM);

        _logger.debug("  channel/queue: {}, user: {}, event ID: {}", channelName, userName, eventId);

        long readStamp = snoopLock.readLock();
        try {
            RealmContainer container = findRealmContainer(runtimeComponent, userName, getUserStores());
            // Requires a container for this realm plus either a live listener/reader or cached
            // events for the channel.
            if (container == null ||
                    !(container.hasSnoopedEventsForChannel(channelName) ||
                            container.channelHasListenerOrReader(channelName)))
                throw new NirvanaSPMException(errorSnoopNotStarted(), new Object[]{channelName}, this);

            // findSnoopedEvent is also synchronized on this instance, on top of the read lock held
            // here.
            EventDetailsDTO event = findSnoopedEvent(container, channelName, eventId);
            if (event == null) {
                // Return an empty EventDetailsDTO object to the UI when checking if an event exist.
                // This will prevent the service from throwing an exception when getting the details of
                // an event that doesn't exist
                if (extractBooleanParamValue(args, "fromui")) {
                    event = new EventDetailsDTO();
                    event.setData("");
                    event.setDataBytes("");
                }
                else throw new NirvanaSPMException(errorEventIdNotFound(), new Object[]{eventId, channelName}, this);
            }
            return event;
        } finally {
            snoopLock.unlock(readStamp);
        }
    }

    public PurgeOperationDTO purgeEvents(RuntimeComponentEx runtimeComponent, Map<String, String> args)
            throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.purgeEvents() called");

        String channelName = args.get("name");
        String userName = args.get("user");
        validateChannelName(channelName, runtimeComponent);
        validateUserName(userName);

        // No defaults apply here: an absent or empty id becomes 0.
        long fromEventId = extractEventIdNoValidation(args, CHANNEL_FROM_EID_FILTER);
        long toEventId =   extractEventIdNoValidation(args, CHANNEL_TO_EID_FILTER);
        String filter = getEventContentFilter(args.get(CHANNEL_TEXT_FILTER));

        _logger.debug("  channel: {}, user: {}, from EID: {}, to EID: {}, filter: {}",
                channelName, userName, fromEventId, toEventId, filter);

        // A toeid of 0, including an absent one, means no upper bound. For example, fromeid=5 with
        // no toeid purges 5 through Long.MAX_VALUE. Unlike extractToEventIdValue, a negative value
        // is passed through unchanged.
        return purgeEvents(runtimeComponent, channelName, userName, fromEventId,
                toEventId == 0 ? Long.MAX_VALUE : toEventId, filter);
    }

    public EventPublishResultDTO publish(RuntimeComponentEx runtimeComponent, Map<String, String> args)
            throws NirvanaSPMException {
        _logger.debug("ChannelQueueMonitoring.publish() called");

        EventPublishResultDTO result = new EventPublishResultDTO();

        String channelName = args.get("name");
        String eventData = args.get("data");
        validateChannelName(channelName, runtimeComponent);
        validateEventData(eventData);

        String tag = args.get(EVENT_TAG_PARAM);
        // An absent ttl becomes 0.
        long ttl = extractLongParamValue(args, EVENT_TTL_PARAM);
        boolean isPersistent = extractBooleanParamValue(args, EVENT_PERSISTENT_PARAM);
        boolean isTransient = extractBooleanParamValue(args, EVENT_TRANSIENT_PARAM);
        String internalProperties = args.get(INTERNAL_EVENT_PROPERTIES_PARAM);
        String properties = args.get(EVENT_PROPERTIES_PARAM);
        int pubCount = extractIntParamValue(args, EVENT_NUMBER_OF_PUB_PARAM);
        boolean sendAsProtobufEvent = extractBooleanParamValue(args, PROTOBUF_PARAM);
        String protobufDescriptor = args.get(PROTOBUF_DESCRIPTOR_PARAM);
        boolean republish = extractBooleanParamValue(args, REPUBLISH_EVENT);

        _logger.debug("  channel/queue: {}, data: {}, tag: {}, persistent: {}, transient: {}, publish count: {}, " +
                        "send as Protobuf: {}, protobuf descriptor: {}, republish: {}", channelName,
                eventData, tag, isPersistent, isTransient, pubCount, sendAsProtobufEvent, protobufDescriptor,
                republish);

        // Runs without snoopLock and needs no user, since it only talks to the server.
        try {
            nAbstractChannel channel = getChannel(runtimeComponent, channelName);
            if (tag == null)
                tag = "";
            // A zero, negative or absent pubcount publishes once.
            if (pubCount < 1)
                pubCount = 1;

            if (protobufDescriptor == null)
                protobufDescriptor = "";

            Vector<nConsumeEvent> events = createEventsToPublish(runtimeComponent, channelName, eventData, tag,
                    internalProperties, properties, ttl, isPersistent, isTransient, pubCount, sendAsProtobufEvent,
                    protobufDescriptor);
            publishEvents(events, channel, channelName);

            // The original is purged only when both republish and purgeoriginal are true. It is
            // purged after the new events are published, so a build or publish failure keeps it.
            if (republish && extractBooleanParamValue(args, PURGE_ORIGINAL_EVENT))
                purgeOriginalEvent(runtimeComponent, args, channelName);
            // return true to the user to show that Nirvana broker has accepted the event
            result.setEventPublished(true);
        } catch ( nBaseClientException | IOException e) {
            throw new NirvanaSPMException(errorPublishingFailed(), new Object[]{channelName}, e, this);
        }
        _logger.debug("Publish completed successful");
        return result;
    }

    /*
    Close realm containers and their nirvana channel containers for a given realm name.
     */
    @Override
    public void onSessionDisconnected(String realmName) {
        // grab a write lock so that no other thread will access the activeListeners map and
        // its content while we work with it
        long writeStamp = snoopLock.writeLock();
        try {
            _logger.debug("Realm {} got disconnected", realmName);
            List<String> usersToRemove = new ArrayList<>();
            // Works on a copy of the keys; users are removed only after the loop.
            Set<String> userNames = new HashSet<String>(userStores.keySet());

            for (String userName : userNames) {
                Set<RealmContainer> realmContainers = userStores.get(userName);
                Iterator<RealmContainer> realmContainersIterator = realmContainers.iterator();
                while (realmContainersIterator. hasNext()) {
                    RealmContainer realmContainer = realmContainersIterator.next();
                    nRealmNode currentRealmNode = realmContainer.getRealm();
                    // Containers are matched by realm name and stopped for every user, not just
                    // one. A container without a realm node is left alone.
                    if (currentRealmNode != null && currentRealmNode.getName().equals(realmName)) {
                        _logger.debug("Stopping and removing the realm container of user {}", userName);
                        realmContainer.stop();
                        realmContainersIterator.remove();
                    }
                }
                if (realmContainers.isEmpty()) {
                    usersToRemove.add(userName);
                }
            }

            for (String userToRemove : usersToRemove) {
                _logger.debug("Removing user {}, as it has no realm containers", userToRemove);
                userStores.remove(userToRemove);
            }

            if (userStores.isEmpty()) {
                stopInactivityMonitorThread();
            }
        } finally {
            snoopLock.unlock(writeStamp);
        }
    }

    protected void validateChannelName(String channelName, RuntimeComponentEx runtimeComponent) throws
            NirvanaSPMException {
        // Only null or empty names are rejected here. Whether the channel exists is checked later
        // by getChannel.
        if (channelName == null || channelName.isEmpty())
            throw new NirvanaSPMException(errorMissingArgument(), new Object[]{"name"}, this);
    }

    /**
     * Subclasses must guard userStores with this same lock.
     */
    protected static StampedLock getSnoopLock() {
        return snoopLock;
    }

    protected boolean isActivated() {
        return activated;
    }

    /**
     * Adds a snooped event to a channel or queue
     *
     * @param channelName the channel or queue name for which an event has been snooped
     * @param event the event from the listener/reader
     * @param container the corresponding RealmContainer object
     */
    protected void addEvent(String channelName, nConsumeEvent event, RealmContainer container, nAbstractChannel channel) {
        // This check runs without the lock, so events arriving before activate or after deactivate
        // are dropped without contending for the write lock.
        if (!activated)
            return;

        try {
            // attempt to grab a write lock - if any other thread holds the lock it will be
            // burried in its queue - if InterruptedException is raised the event is lost
            long writeStamp = snoopLock.writeLockInterruptibly();
            try {
                // Checked again under the lock because deactivate may have cleared userStores and
                // reset the flag while this thread waited. Without this recheck, a late event
                // would be stored after shutdown.
                if (!activated)
                    return;
                // The deleted-channel marker is never stored as a snooped event. It tears down
                // that channel's bookkeeping instead, while the write lock is still held.
                if (event.getEventID() != CHANNEL_DELETED_EVENT_ID) {
                    container.addSnoopedEventToChannel(channelName, event, channel);
                }
                else
                    handleChannelDeleted(container, channelName);
            } finally {
                snoopLock.unlock(writeStamp);
            }
        } catch (InterruptedException e) {
            // the interrupted status of the thread is cleared when this exception is thrown -
            // re-set the bit
            Thread.currentThread().interrupt();
        }
    }

    protected abstract nAbstractChannel getAbstractChannel(nRealmNode realm, String channelName)
        throws NirvanaSPMException, nBaseClientException;

    protected abstract void purgeOriginalEvent(RuntimeComponentEx runtimeComponent, Map<String, String> args,
                                               String channelName) throws NirvanaSPMException;

    /**
     * Simple wrapper around getAbstractChannel() to handle object type (nChannel/nQueue) as well as
     * getting the correct context and raise NirvanaSPMException if the corresponding object cannot be
     * obtained.
     * @param runtimeComponent The instance of the type com.zallador.platform.management.inventory.spi.RuntimeComponentEx
     * representing a Nirvana server instance
     * @param channelName The name of the channel/queue
     * @throws NirvanaSPMException Nirvana SPM exception
     * @throws nBaseClientException Nirvana client exeption
     */
    protected nAbstractChannel getChannel(RuntimeComponentEx runtimeComponent, String channelName)
        throws NirvanaSPMException, nBaseClientException {
        try {
            return getAbstractChannel(getRealmNode(runtimeComponent), channelName);
        } catch (nChannelNotFoundException e) {
            // Not-found becomes a NirvanaSPMException. Other client errors pass through as
            // nBaseClientException.
            throw new NirvanaSPMException(errorQueueChannelNotFound(), new Object[]{channelName}, e, this);
        }
    }

    protected abstract void addListenerToChannel(long fromEid, long toEid, String filter,
                                                 String channelName, RealmContainer container,
                                                 nAbstractChannel channel)
        throws NirvanaSPMException, nBaseClientException;

    /// Helper function to get the nRealmNode object for the corresponding Nirvana
    /// server instance.
    protected nRealmNode getRealmNode(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
        nRealmNode realm = null;
        if (runtimeComponent instanceof NirvanaRealmServer) {
            try {
                realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
            } catch (IOException e) {
                throw new NirvanaSPMException("NUMSPME0319",
                    new Object[]{((NirvanaRealmServer) runtimeComponent).getId()}, e, this);
            }
            if (realm == null || !realm.isConnected())
                throw new NirvanaSPMException("NUMSPME0306",
                        new Object[]{((NirvanaRealmServer) runtimeComponent).getRealmName()}, this);
        }
        // Null for any component that is not a NirvanaRealmServer. Otherwise the node is non-null
        // and connected.
        return realm;
    }

    /**
     * Returns the live map itself; read or change it only under snoopLock.
     */
    protected Map<String, Set<RealmContainer>> getUserStores() {
        return userStores;
    }

    /// For the given user name, find realm matching the passed realm name.
    /// If none is found, create an empty RealmContainer object for the realm.
    protected RealmContainer retrieveContainer(nRealmNode realm, String userName,
                                             Map<String, Set<RealmContainer>> userStores,
                                             RuntimeComponentEx runtimeComponent) {
        RealmContainer container = null;
        // Returns null only when the user is absent. Otherwise it finds a container by realm name,
        // or creates and registers a new one.
        if (userStores.containsKey(userName)) {
            Optional<RealmContainer> result = userStores.get(userName).
                stream().filter(x -> x.getRealm().getName().equals(realm.getName())).findFirst();
            container = result.orElseGet(() -> {
                RealmContainer created = new RealmContainer(realm, runtimeComponent, this);
                userStores.get(userName).add(created);
                return created;
            });
        }
        return container;
    }

    /// For the given user name, check for a realm with a name identical to the one
    /// of the passed runtimeComponent and set the
    /// <em>container</em> variable to point to it if such a realm exists.
    protected static RealmContainer findRealmContainer(RuntimeComponentEx runtimeComponent,
                                                String userName, Map<String, Set<RealmContainer>> userStores) {
        RealmContainer container = null;
        if (userStores.containsKey(userName)) {
            // Unchecked cast: runtimeComponent must be a NirvanaRealmServer. This method never
            // creates a container and returns null when the user or realm is unknown.
            String realmName = ((NirvanaRealmServer) runtimeComponent).getRealmName();
            Optional<RealmContainer> result = userStores.get(userName).
                stream().filter(x -> x.getRealm().getName().equals(realmName)).findFirst();
            if (result.isPresent()) {
                container = result.get();
            }
        }
        return container;
    }

    protected long extractEventId(Map<String, String> args, String param)
            throws NirvanaSPMException {
        validateEventId(args, param);
        return extractLongParamValue(args, param);
    }

    protected long extractEventIdNoValidation(Map<String, String> args, String param)
            throws NirvanaSPMException {
        return extractLongParamValue(args, param);
    }

    protected long extractFromEventIdValue(Map<String, String> args) throws NirvanaSPMException {
        long fromEventId = extractLongParamValue(args, CHANNEL_FROM_EID_FILTER, -1);
        // Absent, empty or negative becomes 0; for example "-7" gives 0.
        return fromEventId < 0 ? 0 : fromEventId;
    }

    protected long extractToEventIdValue(Map<String, String> args) throws NirvanaSPMException {
        long toEventId = extractLongParamValue(args, CHANNEL_TO_EID_FILTER, -1);
        // Absent, empty or negative means no upper bound, while "0" stays 0.
        return toEventId < 0 ? Long.MAX_VALUE : toEventId;
    }

    protected void validateUserName(String userName) throws NirvanaSPMException {
        if (userName == null || userName.isEmpty()) {
            _logger.error(Messages.getMessage("NUMSPME0298", "user"));
            throw new NirvanaSPMException("NUMSPME0298", new Object[]{"user"}, this);
        }
    }

    protected static String getEventContentFilter(String eventContentFilter) {
        return eventContentFilter != null ? eventContentFilter : "";
    }

    protected abstract String errorEventIdNotFound();
    protected abstract String errorMissingArgument();
    protected abstract String errorCannotStartSnooping();
    protected abstract String errorSnoopNotStarted();
    protected abstract String errorPublishingFailed();
    protected abstract String errorTransactionFailed();
    protected abstract String errorProtobuffNotFound();
    protected abstract String errorPurgeSnoopNotStarted();
    protected abstract String errorPurgeFailed();
    protected abstract String errorPurgeMultipleEvents();
    protected abstract String errorQueueChannelNotFound();

    /// Handle the deletion of a channel/queue. The channel is removed from the activeListeners map.
    /// If there is only one channel for the RealmContainer object, remove the RealmContainer object,
    /// if only one RealmContainer object is left for a user, remove the user from the map.
    protected void handleChannelDeleted(RealmContainer container, String channelName) {
        _logger.debug("Handling the deletion of channel/queue {} in the realm container for {}",
                channelName, getRealmContainerName(container));

        // Works on a copy of the keys because users are removed inside this loop. It runs while
        // addEvent holds the write lock.
        Set<String> userNames = new HashSet<String>(userStores.keySet());
        for (String userName : userNames) {
            if (handleChannelDeletedForUser(userName, container, channelName)) {
                _logger.debug("Removing user {}, as it has no other realm containers", userName);
                userStores.remove(userName);
            }
        }

        if (userStores.isEmpty()) {
            stopInactivityMonitorThread();
        }
    }

    private synchronized EventDetailsDTO findSnoopedEvent(RealmContainer container, String channelName, long eventId) {
        List<EventDetailsDTO> events = container.getSnoopedEventsForChannel(channelName);
        for (EventDetailsDTO event : events) {
            if (event.getId() == eventId)
                return event;
        }
        return null;
    }

    private static void fillSnoopedEventsList(RealmContainer container, String channelName,
                                              SnoopedEventsDTO result) {
        List<SnoopedEventDTO> events = result.getSnoopedEvents();
        List<EventDetailsDTO> originalEvents = container.getSnoopedEventsForChannel(channelName);
        // Each cached event is wrapped in a new SnoopedEventDTO and appended to the result's
        // existing list.
        for (EventDetailsDTO event : originalEvents) {
            events.add(new SnoopedEventDTO(event));
        }
        result.setSnoopedEvents(events);
    }

    /// Stop the channel container and if, at the end the channel container collection of the realm is empty,
    /// remove the realm from the list of realms for which there are channel/listener
    /// combinations
    private void stopSnoopingOnChannel(RealmContainer realmContainer, String channelName,
                                       String userName) {
        if (realmContainer.getChannelContainers().containsKey(channelName)) {
            _logger.debug("Stopping the channel container");
            realmContainer.stopChannel(channelName);
        }
        // Runs even if the channel was not present, so a container already left empty is still
        // removed. Must be called under the write lock, and userName must own realmContainer, or
        // the lookup below yields null.
        if (!realmContainer.hasChannelContainers()) {
            _logger.debug("Removing the realm container, as it has no other channel containers");
            Set<RealmContainer> realmContainers = userStores.get(userName);
            realmContainers.remove(realmContainer);
            if (realmContainers.isEmpty()) {
                _logger.debug("Removing user {}, as it has no other realm containers", userName);
                userStores.remove(userName);
                if (userStores.isEmpty()) {
                    stopInactivityMonitorThread();
                }
            }
        }
    }

    /**
     * Starts the inactivity monitor thread unless one is already running.
     */
    private void startInactivityMonitorThread() {
        // start it only the first time not active and for the rest relay on is-alive
        if (inactivityMonitorThread == null || !inactivityMonitorThread.isAlive()) {
            _logger.debug("Starting the inactivity monitor thread");
            inactivityMonitorThread = new ChannelQueueMonitoring.InactivityMonitorThread();
            inactivityMonitorThread.start();
        }
    }

    /**
     * Callers hold the write lock, so the monitor thread cannot be inside its locked section.
     * Wherever else it is, the interrupt makes sleep or writeLockInterruptibly throw, and the loop
     * ends. The field is cleared here so the next startSnoop creates a fresh thread.
     */
    private void stopInactivityMonitorThread() {
        if (inactivityMonitorThread != null) {
            _logger.debug("Stopping the inactivity monitor thread");
            // signal the inactivity monitor thread to stop
            inactivityMonitorThread.interrupt();
            inactivityMonitorThread = null;
        }
    }

    private boolean handleChannelDeletedForUser(String userName, RealmContainer container,
                               String channelName) {
        Set<RealmContainer> realmContainers = userStores.get(userName);
        // get the RealmContainer objects sequentially
        Iterator<RealmContainer> realmContainersIterator = realmContainers.iterator();
        while (realmContainersIterator.hasNext()) {
            RealmContainer realmContainer = realmContainersIterator.next();
            // if the "channel to remove" exists in the collection for
            // this realm - just remove it
            if (realmContainer == container &&
                    realmContainer.getChannelContainers().containsKey(channelName)) {
                _logger.debug("Removing channel container {} from the realm container for {} of user {}",
                        channelName, getRealmContainerName(realmContainer), userName);
                // remove the channel
                realmContainer.removeChannel(channelName);
                if (!realmContainer.hasChannelContainers()) {
                    // there are no channel containers remained for this
                    // realm container - remove it
                    _logger.debug("Removing the realm container for {} of user {}, as it has no " +
                            "other channel containers", getRealmContainerName(realmContainer), userName);
                    realmContainersIterator.remove();
                }
            }
        }
        if (realmContainers.isEmpty()) {
            // there are no realm containers left for this user - remove
            // the user
            return true;
        }
        return false;
    }

    protected long extractLongParamValue(Map<String, String> args, String parameter)
            throws NirvanaSPMException {
        return extractLongParamValue(args, parameter, 0);
    }

    protected long extractLongParamValue(Map<String, String> args, String parameter, long defaultValue)
            throws NirvanaSPMException {
        long  result;
        String value = args.get(parameter);
        // An empty string is treated like an absent one. Non-numeric or out-of-range text such as
        // "abc" or "99999999999999999999" throws NUMSPME0301.
        if (value != null && !value.isEmpty())
        try {
            result = Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            throw new NirvanaSPMException("NUMSPME0301", new Object[]{parameter}, this);
        }
        else
            result = defaultValue;
        return result;
    }

    private int extractIntParamValue(Map<String, String> args, String parameter)
            throws NirvanaSPMException {
        int  result;
        String value = args.get(parameter);
        // Same rules as for long values, defaulting to 0. "3000000000" overflows int and throws
        // NUMSPME0300.
        if (value != null && !value.isEmpty())
            try {
                result = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                throw new NirvanaSPMException("NUMSPME0300", new Object[]{parameter}, this);
            }
        else
            result = 0;
        return result;
    }

    private boolean extractBooleanParamValue(Map<String, String> args, String parameter) {
        // Only "true", in any letter case, counts. null, "yes" or "1" are false.
        return "true".equalsIgnoreCase(args.get(parameter));
    }

    private Vector<nConsumeEvent> createEventsToPublish(RuntimeComponentEx runtimeComponent, String channelName,
                                                        String eventData, String tag, String internalProperties,
                                                        String properties, long ttl, boolean isPersistent,
                                                        boolean isTransient,
                                                        int pubCount, boolean sendAsProtobufEvent, String protobufDescriptor)
            throws NirvanaSPMException, IOException, nBaseClientException {
        Vector<nConsumeEvent> events = new Vector<nConsumeEvent>();
        nConsumeEvent o;
        if (sendAsProtobufEvent)
            o = encodeProtobufMessage(runtimeComponent, channelName, eventData, tag, protobufDescriptor);
        else
            o = new nConsumeEvent(tag, eventData.getBytes("UTF8"));
        o.setTTL(ttl);
        o.setPersistant(isPersistent);
        o.setTransient(isTransient);
        // internalproperties wins over properties when both are given. With neither, the event
        // keeps no properties.
        nEventProperties eventProperties = parseEventProperties(internalProperties, properties);
        if (eventProperties != null)
            o.setProperties(eventProperties);

        // The same event object is added pubCount times, so every copy shares one payload, one set
        // of flags and one set of properties.
        for (int i = 0; i < pubCount; i++)
            events.add(o);
        return events;
    }

    private nEventProperties parseEventProperties(String internalProperties, String properties)
            throws NirvanaSPMException {
        if (internalProperties != null && !internalProperties.isEmpty()) {
            InternalEventPropertiesParser parser = new InternalEventPropertiesParser(internalProperties);
            parser.parse();
            return parser.getEventProperties();
        }
        else if (properties != null && !properties.isEmpty()) {
            JsonEventPropertiesParser parser = new JsonEventPropertiesParser(properties);
            parser.parse();
            return parser.getEventProperties();
        }
        return null;
    }

    private void publishEvents(Vector<nConsumeEvent> events, nAbstractChannel channel, String channelName)
        throws NirvanaSPMException {
        // Create a transaction and publish the event
        nTransaction transaction = null;
        try {
            // All events go into one transaction and are committed together. Any exception,
            // including runtime ones, is logged and rethrown as NirvanaSPMException.
            transaction = nTransactionFactory.create(new nTransactionAttributes(channel));
            // Publish our events
            transaction.publish(events);
            // Commit the transaction
            transaction.commit();
        } catch (Exception e) {
            _logger.error(errorTransactionFailed(), channelName);
            throw new NirvanaSPMException(errorTransactionFailed(), new Object[]{channelName}, e, this);
        }
    }

    private nProtobufEvent encodeProtobufMessage(RuntimeComponentEx runtimeComponent, String channelName,
                                                 String eventData, String tag, String protobufDescriptor)
            throws NirvanaSPMException, nBaseClientException {
        // The descriptor name is encoded with the platform default charset. An absent descriptor
        // arrives here as "".
        Descriptors.Descriptor descriptor = EventUtils.getProtobufDescriptor(runtimeComponent, channelName,
                protobufDescriptor.getBytes(), getChannel(runtimeComponent, channelName));
        if (descriptor == null)
            throw new NirvanaSPMException(errorProtobuffNotFound(), new Object[]{protobufDescriptor, channelName}, this);
        try {
            DynamicMessage.Builder messageBuilder = DynamicMessage.newBuilder(descriptor);
            // The JSON data must match the descriptor's fields. A mismatch raises
            // InvalidProtocolBufferException, which is reported as NUMSPME0304.
            JsonFormat.parser().merge(eventData, messageBuilder);
            return new nProtobufEvent(tag, messageBuilder.build().toByteArray(), protobufDescriptor);
        } catch (InvalidProtocolBufferException e) {
            throw new NirvanaSPMException("NUMSPME0304", new Object[]{protobufDescriptor}, e, this);
        }
    }

    /**
     * Purge events matching the from and to event IDs and the filter from a channel and
     * update the corresponding snooped events list for it.
     * @param runtimeComponent
     * @param channelName
     * @param userName
     * @param fromEventId
     * @param toEventId
     * @param filter
     * @return the result of the purge operation
     * @throws NirvanaSPMException
     */
    protected PurgeOperationDTO purgeEvents(RuntimeComponentEx runtimeComponent, String channelName, String userName,
                                          long fromEventId, long toEventId, String filter) throws NirvanaSPMException {
        // Using a write lock because we are removing snooped events from the RealmContainer object
        long writeStamp = getSnoopLock().writeLock();
        try {
            _logger.debug("ChannelQueueMonitoring.purgeEvents() called - channel: {}, user: {}, from EID: {}, to EID: {}, " +
                    "filter: {}", channelName, userName, fromEventId, toEventId, filter);

            RealmContainer container = findRealmContainer(runtimeComponent, userName, getUserStores());
            if (container == null ||
                    !(container.hasSnoopedEventsForChannel(channelName) ||
                            container.channelHasListenerOrReader(channelName)))
                throw new NirvanaSPMException(errorPurgeSnoopNotStarted(), new Object[]{channelName}, this);

            // The server purge runs first, so if it fails the cached events stay as they were.
            // Only then is the same id range removed from the cache.
            purgeEventsFromStore(runtimeComponent, channelName, fromEventId, toEventId, filter);
            container.removeSnoopedEvents(channelName, fromEventId, toEventId);
            PurgeOperationDTO result = new PurgeOperationDTO();
            result.setPurgeResult(DELETE_EVENTS_SUCCESS);
            return result;

        } catch (nBaseClientException e) {
            throw new NirvanaSPMException(errorPurgeFailed(), new Object[]{channelName}, e, this);
        } finally {
            getSnoopLock().unlock(writeStamp);
        }
    }

    private void purgeEventsFromStore(RuntimeComponentEx runtimeComponent, String channelName,
                                    long fromEventId, long toEventId, String selector) throws NirvanaSPMException,
            nBaseClientException {
        // Determine if we have a channel or queue that the event should be purged from
        nAbstractChannel channel = getChannel(runtimeComponent, channelName);

        try {
            channel.purgeEvents( fromEventId, toEventId, selector );
        } catch ( nBaseClientException e ) {
            throw new NirvanaSPMException(errorPurgeMultipleEvents(), new Object[]{channelName}, e, this);
        }
    }

    public PurgeOperationDTO purgeEvent(RuntimeComponentEx runtimeComponent, Map<String, String> args)
        throws NirvanaSPMException {

        _logger.debug( "ChannelQueueMonitoring.purgeEvents() called" );

        String storeName = args.get("name");
        String userName = args.get("user");
        validateChannelName(storeName, runtimeComponent);
        validateUserName(userName);
        long eventId = extractEventId(args, EVENT_ID_PARAM );


        _logger.debug( "  channel: {}, user: {}, event ID: {}", storeName, userName, eventId );

        // Using a write lock because we are removing snooped events from the RealmContainer object
        long writeStamp = getSnoopLock().writeLock();
        try {
            RealmContainer container = findRealmContainer(runtimeComponent, userName, getUserStores());
            if (container == null ||
                    !(container.hasSnoopedEventsForChannel(storeName) ||
                            container.channelHasListenerOrReader(storeName)))
                throw new NirvanaSPMException(errorPurgeSnoopNotStarted(), new Object[]{storeName}, this);

            purgeEventFromStore(runtimeComponent, storeName, eventId);
            // A range from eventId to eventId removes just that one event from the cache.
            container.removeSnoopedEvents(storeName, eventId, eventId);
            PurgeOperationDTO result = new PurgeOperationDTO();
            result.setPurgeResult(DELETE_SUCCESS);
            return result;

        } catch (nBaseClientException e) {
            throw new NirvanaSPMException(errorPurgeFailed(), new Object[]{storeName}, e, this);
        } finally {
            getSnoopLock().unlock( writeStamp );
        }
    }

    private void purgeEventFromStore(RuntimeComponentEx runtimeComponent, String storelName, long eventId)
                throws NirvanaSPMException, nBaseClientException {
        nAbstractChannel channel = getChannel(runtimeComponent, storelName);

        try {
            channel.purgeEvent(eventId);
        } catch ( nBaseClientException e ) {
            // Raise NirvanaSPMException to indicate that we failed to purge the event
            throw new NirvanaSPMException("NUMSPME0309", new Object[]{storelName}, e, this);
        }
    }

    private void validateEventData(String eventData) throws NirvanaSPMException {
        if (eventData == null || eventData.isEmpty())
            throw new NirvanaSPMException("NUMSPME0299", new Object[]{"data"}, this);
    }

    private void validateEventId(Map<String, String> args, String parameter) throws NirvanaSPMException {
        String eventId = args.get(parameter);
        if (eventId == null || eventId.isEmpty())
            throw new NirvanaSPMException("NUMSPME0311", new Object[]{parameter}, this);
    }


    private String getRealmContainerName(RealmContainer container) {
        return container.getRealm() != null ? container.getRealm().getName() : "<none>";
    }
}
