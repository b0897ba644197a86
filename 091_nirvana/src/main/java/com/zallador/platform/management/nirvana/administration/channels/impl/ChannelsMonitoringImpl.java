/*
 * OSGi component that serves the "channels" administration namespace for runtime components whose
 * id matches Universal-Messaging-*. Its interface factory service is bound through setter methods
 * named in the annotation. The four public operations follow the same pattern: resolve the realm
 * node, then act only when it exists and is connected; otherwise they return null or a failure
 * message. The protected overrides give the shared ChannelQueueMonitoring logic what is specific
 * to channels: finding the channel, attaching a snoop listener, purging a single event, and the
 * message keys for each error.
 */
package com.zallador.platform.management.nirvana.administration.channels.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nEventListener;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.administration.durablesubscribers.impl.DurableSubscriberBean;
import com.zallador.platform.management.nirvana.administration.durablesubscribers.impl.DurableSubscribersBean;
import com.zallador.platform.management.nirvana.administration.durablesubscribers.impl.DurableSubscribersManager;
import com.zallador.platform.management.nirvana.administration.queues.impl.ChannelQueueMonitoring;
import com.zallador.platform.management.nirvana.administration.snoop.RealmContainer;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelStatusBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelStatusHandler;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelsManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = Administration.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=channels" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class ChannelsMonitoringImpl  extends ChannelQueueMonitoring implements Administration {

    private static final Logger _logger = LoggerFactory.getLogger(ChannelsMonitoringImpl.class);
    private static final String NAMED_OBJECT_NAME_PROP = "durablesubscriber";

    // Returns null when the realm is missing or disconnected, and does not read args. Otherwise it
    // returns a bean with one status entry per channel, in the order listChannels gives them; a
    // realm with no channels yields a bean with an empty list.
    public ChannelsBean list(RuntimeComponentEx runtimeComponent,
                             Map<String, String> args) throws NirvanaSPMException {
        ChannelsBean channels = null;
        final nRealmNode realm = getRealmNode(runtimeComponent);
        if(realm != null && realm.isConnected()) {
            channels = new ChannelsBean();
            List<ChannelStatusBean> channelList = new ArrayList<ChannelStatusBean>();
            ChannelsManager channelmgr = new ChannelsManager(realm);
            ChannelStatusHandler statusHandler = new ChannelStatusHandler(realm);
            List<ChannelBean> list = channelmgr.listChannels();
            for(ChannelBean channel: list){
                // Each channel's status is fetched separately, by name, so a realm with N channels
                // makes N getChannelStatus calls.
                ChannelStatusBean status = statusHandler.getChannelStatus(channel.getName());
                channelList.add(status);
            }
            channels.setChannels(channelList);
        }
        return channels;
    }

    // The "name" argument is validated before the realm is looked up. Null is returned when the
    // realm is missing or disconnected.
    public ChannelStatusBean status(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        String channelName = args.get("name");
        validateChannelName(channelName, runtimeComponent);
        final nRealmNode realm = getRealmNode(runtimeComponent);
        if(realm != null && realm.isConnected()) {
            ChannelStatusHandler statusHandler = new ChannelStatusHandler(realm);
            return statusHandler.getChannelStatus(channelName);
        }
        return null;
    }

    // Returns null, not an empty bean, when the realm is missing or disconnected. Otherwise the
    // bean holds the subscribers found for the channel given in "name".
    public DurableSubscribersBean durablesubscribers(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws NirvanaSPMException {
        DurableSubscribersBean durableSubscribers = null;
        String channelName = args.get("name");
        validateChannelName(channelName, runtimeComponent);
        final nRealmNode realm = getRealmNode(runtimeComponent);
        if(realm != null && realm.isConnected()) {
            durableSubscribers = new DurableSubscribersBean();
            DurableSubscribersManager dsManager = new DurableSubscribersManager(realm);
            List<DurableSubscriberBean> dsList = dsManager.getDurableSubscribersByChannel(channelName);
            durableSubscribers.setDurableSubscribers(dsList);
        }
        return durableSubscribers;
    }

    // Both "name" (the channel) and "durablesubscriber" are required. When either is missing, the
    // error is logged and NUMSPME0199 is thrown with the name of the missing argument. "name" is
    // checked first, so it is the one reported when both are absent. The default message is
    // returned when the realm is not connected or the delete reports false.
    public String deletedurablesubscriber(RuntimeComponentEx runtimeComponent,
                                          Map<String, String> args) throws IOException, NirvanaSPMException {
        String deleted = "Failed to purge event";
        if (args.get("name") == null || args.get(NAMED_OBJECT_NAME_PROP) == null) {
            _logger.error(Messages.getMessage("NUMSPME0199", new Object[]{args.get("name")==null ? "name":NAMED_OBJECT_NAME_PROP}));
            throw new NirvanaSPMException("NUMSPME0199", new Object[] {args.get("name")==null ? "name":NAMED_OBJECT_NAME_PROP}, this);
        }
        final nRealmNode realm = getRealmNode(runtimeComponent);
        if(realm != null && realm.isConnected()) {
            final DurableSubscribersManager dsManager = new DurableSubscribersManager(realm);
            // The subscriber name is passed first and the channel name second.
            if(dsManager.deleteDurableSubscriber(args.get(NAMED_OBJECT_NAME_PROP), args.get("name")))
                deleted = "Event successfully purged";
        }
        return deleted;
    }

    @Override
    protected void addListenerToChannel(final long fromEventId, final long toEventId, final String filter, final String channelName, final RealmContainer container, final nAbstractChannel channel) throws NirvanaSPMException {
        _logger.debug("Adding a listener to the channel");
        // Each event the listener receives is handed to addEvent with this channel's name,
        // container and channel object. The event id range and the filter go to the container
        // rather than to the listener.
        nEventListener listener = event -> addEvent(channelName, event, container, channel);
        container.addListenerToChannel(channelName, listener, fromEventId, toEventId, filter);
    }

    @Override
    protected void purgeOriginalEvent(RuntimeComponentEx runtimeComponent, Map<String, String> args, String channelName) throws NirvanaSPMException {
        // The one id read from "id" is used as both ends of the range, with an empty filter, so
        // only that event is purged; for id 42 the call is purgeEvents(..., 42, 42, "").
        long originalEventId = extractEventId(args, "id");
        String userName = args.get("user");
        validateUserName(userName);
        purgeEvents(runtimeComponent, channelName, userName, originalEventId, originalEventId, "");
    }

    @Override
    protected nAbstractChannel getAbstractChannel(nRealmNode realm, String channelName) throws nBaseClientException {
        // Looks the channel up by name through the realm's session, using a fresh attributes
        // object built from the name alone.
        return realm.getSession().findChannel(new nChannelAttributes(channelName));
    }

    // These overrides each return a fixed message key, which lets the shared queue and channel
    // logic report its errors with channel-specific messages.
    @Override
    protected String errorEventIdNotFound() {
        return "NUMSPME0312";
    }

    @Override
    protected String errorMissingArgument() {
        return "NUMSPME0156";
    }

    @Override
    protected String errorCannotStartSnooping() {
        return "NUMSPME0317";
    }

    @Override
    protected String errorSnoopNotStarted() {
        return "NUMSPME0320";
    }

    @Override
    protected String errorPublishingFailed() {
        return "NUMSPME0308";
    }

    @Override
    protected String errorTransactionFailed() {
        return "NUMSPME0302";
    }

    @Override
    protected String errorProtobuffNotFound() {
        return "NUMSPME0303";
    }

    @Override
    protected String errorPurgeSnoopNotStarted() {
        return "NUMSPME0321";
    }

    @Override
    protected String errorPurgeFailed() {
        return "NUMSPME0310";
    }

    @Override
    protected String errorPurgeMultipleEvents() {
        return "NUMSPME0322";
    }

    @Override
    protected String errorQueueChannelNotFound() {
        return "NUMSPME0307";
    }

}
