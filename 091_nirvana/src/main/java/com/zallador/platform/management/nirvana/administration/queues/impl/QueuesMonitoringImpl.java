/*
 * Serves queue administration for Universal Messaging realm servers. list, status and
 * listQueueConnections look up the connected realm node through the interface factory service and
 * delegate to QueuesManager, QueueStatusHandler or QueueConnectionsBeanHandler. The other
 * overrides adapt the inherited ChannelQueueMonitoring snooping and purging to queues: they supply
 * queue lookup, queue-specific error keys and a QueuePeeker thread. Each peeker polls a queue
 * reader and forwards events whose IDs fall in a requested range through addEvent. A peeker that
 * finds its queue deleted takes the snoop write lock before reporting the deletion.
 */
package com.zallador.platform.management.nirvana.administration.queues.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nIllegalStateException;
import com.pcbsys.nirvana.client.nQueue;
import com.pcbsys.nirvana.client.nQueuePeekContext;
import com.pcbsys.nirvana.client.nQueueReader;
import com.pcbsys.nirvana.client.nQueueReaderContext;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.administration.spi.Administration;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.administration.queues.consumer.QueueConnectionsBean;
import com.zallador.platform.management.nirvana.administration.queues.consumer.QueueConnectionsBeanHandler;
import com.zallador.platform.management.nirvana.administration.snoop.QueuePeekerThread;
import com.zallador.platform.management.nirvana.administration.snoop.RealmContainer;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueBean;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueStatusBean;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueStatusHandler;
import com.zallador.platform.management.nirvana.channelsandqueues.QueuesManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service is registered as an Administration for runtime components matching
 * Universal-Messaging-* in the queues namespace. The factory service is wired through the named
 * bind and unbind methods.
 */
@Component(service = Administration.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=queues" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class QueuesMonitoringImpl extends ChannelQueueMonitoring implements Administration {
    private static final Logger _logger = LoggerFactory.getLogger(QueuesMonitoringImpl.class);
    // This is the key in the request args map that carries the queue name.
    private static final String QUEUE_NAME_PROP = "name";

    /**
     * Simple thread for getting Read-only queue handlers.
     */
    public class QueuePeeker extends Thread implements QueuePeekerThread {
        /**
         * The pause, in milliseconds, after an empty peek or a failed peek.
         */
        private static final int INTERVAL_BETWEEN_READ_ATTEMPTS = 2000;
        /**
         * The field is volatile so that stopThread, called from another thread, is seen by the run
         * loop.
         */
        private volatile boolean keepRunning;
        private nQueueReader reader;
        private nQueuePeekContext ctx;
        private nQueue queue;
        /**
         * The start and end event IDs bound an inclusive range; processReadEvents drops events
         * outside it.
         */
        private final long myStartEID;
        private final long myEndEID;
        private RealmContainer container;

        /**
         * The constructor can throw before the thread exists if the queue cannot be found or the
         * reader cannot be created. A null filter is passed to the peek context as an empty
         * string.
         */
        QueuePeeker(nChannelAttributes channelAttributes, nSession session, String filter, long starteid, long endeid,
                RealmContainer container) throws nBaseClientException {
            myStartEID = starteid;
            myEndEID = endeid;
            this.container = container;
            queue = session.findQueue(channelAttributes);
            reader = queue.createReader(new nQueueReaderContext());
            ctx = nQueueReader.createContext(10, (filter == null) ? "" : filter);
            keepRunning = true;
        }

        @Override
        public void startThread() {
            start();
        }

        /**
         * The flag is cleared first, and then the thread is interrupted so that a sleeping takeNap
         * wakes at once instead of waiting out the full interval.
         */
        @Override
        public void stopThread() {
            _logger.info("QueuePeeker.stopThread() called");
            keepRunning = false;
            interrupt();
        }

        @Override
        public void run() {
            // The flag limits logging to one error per unbroken run of failures. It is reset after
            // any successful peek, so the next failure is logged again.
            boolean exceptionLogged = false;
            while (keepRunning) {
                try {
                    nConsumeEvent[] events = reader.peek(ctx);
                    if (events != null) {
                        processReadEvents(events);
                    } else if (!ctx.hasMore()) {
                        takeNap();
                    }
                    exceptionLogged = false;
                } catch (nIllegalStateException e) {
                    // The queue has been deleted. Send a related notification and exit the thread.
                    handleQueueDeletedEvent(container, queue.getName());
                    return;
                } catch (Exception e) {
                    if (!exceptionLogged) {
                        exceptionLogged = true;
                        _logger.error(Messages.getMessage("NUMSPME0335", queue.getName()), e);
                    }
                    // Failures other than deletion do not end the thread; it sleeps and retries
                    // until stopped.
                    takeNap();
                }
            }
            // The loop reaches this point only after keepRunning is cleared.
            destroyQueueReader();
        }

        /**
         * Both bounds are inclusive. With a start of 5 and an end of 7, events 5, 6 and 7 are
         * added, while 4 and 8 are skipped.
         */
        private void processReadEvents(nConsumeEvent[] events) {
            for (nConsumeEvent event : events) {
                if (event.getEventID() >= myStartEID && event.getEventID() <= myEndEID) {
                    addEvent(queue.getName(), event, container, queue);
                }
            }
        }

        /**
         * If sleep is interrupted, the interrupt flag is set again so that the interruption is not
         * lost. The run loop then rechecks keepRunning.
         */
        private void takeNap() {
            try {
                Thread.sleep(INTERVAL_BETWEEN_READ_ATTEMPTS);
            } catch (InterruptedException ignored) {
                interrupt();
            }
        }

        /**
         * The reader is destroyed only while the container's realm is present and connected. A
         * failure is logged, not thrown.
         */
        private void destroyQueueReader() {
            nRealmNode realmNode = container.getRealm();
            if (realmNode != null && realmNode.isConnected()) {
                try {
                    nQueue.destroyReader(reader);
                } catch (nBaseClientException e) {
                    _logger.error(Messages.getMessage("NUMSPME0337", e));
                }
            }
        }
    }

    // Returns null when the component is not a NirvanaRealmServer or its realm is missing or
    // disconnected. Otherwise it returns one status per queue, in the order listQueues gives.
    public QueuesBean list(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws IOException, NirvanaSPMException {

        QueuesBean queues = null;

        if (runtimeComponent instanceof NirvanaRealmServer) {
            nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
            if (realm != null && realm.isConnected()) {
                queues = new QueuesBean();
                List<QueueStatusBean> queueList = new ArrayList<>();
                QueuesManager queuemgr = new QueuesManager(realm);
                QueueStatusHandler statusHandler = new QueueStatusHandler(realm);
                List<QueueBean> list = queuemgr.listQueues();
                for (QueueBean queue : list) {
                    QueueStatusBean status = statusHandler.getQueueStatus(queue.getName());
                    queueList.add(status);
                }
                queues.setQueues(queueList);
            }
        }

        return queues;
    }

    // A missing name is an error that is logged and thrown as NUMSPME0158. If the name is present
    // but no connected realm server is found, the result is null instead.
    public QueueConnectionsBean listQueueConnections(RuntimeComponentEx runtimeComponent, Map<String, String> args)
            throws IOException, NirvanaSPMException {
        QueueConnectionsBean queueConnections = null;
        String name = args.get(QUEUE_NAME_PROP);

        if (name != null) {
            if (runtimeComponent instanceof NirvanaRealmServer) {
                nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
                if (realm != null && realm.isConnected()) {
                    QueueConnectionsBeanHandler conHandler = new QueueConnectionsBeanHandler(realm);
                    queueConnections = conHandler.getQueueConnections(name);
                }
            }
        } else {
            _logger.error(Messages.getMessage("NUMSPME0158"));
            throw new NirvanaSPMException("NUMSPME0158", this);
        }
        return queueConnections;
    }

    // Follows the same rules as listQueueConnections: a missing name throws, and an unusable realm
    // returns null.
    public QueueStatusBean status(RuntimeComponentEx runtimeComponent, Map<String, String> args) throws IOException, NirvanaSPMException {

        QueueStatusBean status = null;
        String name = args.get(QUEUE_NAME_PROP);
        if (name != null) {
            if (runtimeComponent instanceof NirvanaRealmServer) {
                nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
                if (realm != null && realm.isConnected()) {
                    QueueStatusHandler statusHandler = new QueueStatusHandler(realm);
                    status = statusHandler.getQueueStatus(name);
                }
            }
        } else {
            _logger.error(Messages.getMessage("NUMSPME0158"));
            throw new NirvanaSPMException("NUMSPME0158", this);
        }
        return status;
    }

    // The channel is cast to nQueue to read its attributes. The new peeker is only registered with
    // the container under channelName; it is not started here.
    @Override
    protected void addListenerToChannel(long fromEventId, long toEventId, String filter, String channelName, RealmContainer container,
            nAbstractChannel channel) throws NirvanaSPMException, nBaseClientException {
        _logger.debug("Adding a reader to the queue");
        QueuePeeker peeker = new QueuePeeker(((nQueue) channel).getQueueAttributes(), container.getSession(), filter, fromEventId, toEventId,
                container);
        container.addPeekerToQueue(channelName, peeker);
    }

    // Passing the same ID as both range bounds, with an empty filter, purges just the one event.
    // The user name is validated before any purge is attempted.
    @Override
    protected void purgeOriginalEvent(RuntimeComponentEx runtimeComponent, Map<String, String> args, String channelName) throws NirvanaSPMException {
        long originalEventId = extractEventId(args, "id");
        String userName = args.get("user");

        validateUserName(userName);
        purgeEvents(runtimeComponent, channelName, userName, originalEventId, originalEventId, "");
    }

    // The queue is found by name through the realm's own session.
    @Override
    protected nAbstractChannel getAbstractChannel(nRealmNode realm, String channelName) throws nBaseClientException {
        return realm.getSession().findQueue(new nChannelAttributes(channelName));
    }

    // These overrides give the base class the queue-specific message keys for each error it
    // raises.
    @Override
    protected String errorEventIdNotFound() {
        return "NUMSPME0324";
    }

    @Override
    protected String errorMissingArgument() {
        return "NUMSPME0158";
    }

    @Override
    protected String errorCannotStartSnooping() {
        return "NUMSPME0325";
    }

    @Override
    protected String errorSnoopNotStarted() {
        return "NUMSPME0326";
    }

    @Override
    protected String errorPublishingFailed() {
        return "NUMSPME0327";
    }

    @Override
    protected String errorTransactionFailed() {
        return "NUMSPME0328";
    }

    @Override
    protected String errorProtobuffNotFound() {
        return "NUMSPME0329";
    }

    @Override
    protected String errorPurgeSnoopNotStarted() {
        return "NUMSPME0330";
    }

    @Override
    protected String errorPurgeFailed() {
        return "NUMSPME0331";
    }

    @Override
    protected String errorPurgeMultipleEvents() {
        return "NUMSPME0332";
    }

    @Override
    protected String errorQueueChannelNotFound() {
        return "NUMSPME0333";
    }

    /**
     * React to a queue being deleted by sending a related notification and notifying
     * channel monitoring of the deletion.
     *
     * @param container the container for the deleted queue
     * @param queueName the name of the deleted queue
     */
    private void handleQueueDeletedEvent(RealmContainer container, String queueName) {
        // Activation is checked once without the lock to avoid waiting for it needlessly. It is
        // checked again under the lock, because deactivation may happen while this thread waits.
        if (!isActivated())
            return;

        try {
            // The write lock keeps the deletion handling exclusive with other holders of the snoop
            // lock. Waiting for it can be interrupted.
            long writeStamp = getSnoopLock().writeLockInterruptibly();
            try {
                if (!isActivated())
                    return;

                handleChannelDeleted(container, queueName);
            } finally {
                // The lock is released in finally, so the early return and any exception from
                // handleChannelDeleted both unlock it.
                getSnoopLock().unlock(writeStamp);
            }
        } catch (InterruptedException e) {
            // If the wait was interrupted, the deletion is not handled, and the interrupt status
            // is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
