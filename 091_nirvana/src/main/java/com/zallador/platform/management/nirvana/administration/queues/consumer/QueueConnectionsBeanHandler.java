/*
 * Builds a QueueConnectionsBean for one named queue on a realm. It resolves the name through
 * CommonHelperUtils and walks the queue's connection nodes, copying each node's counters into a
 * new QueueConnectionBean. A name that resolves to nothing, or to a channel, is rejected with
 * error NUMSPME0333.
 */
package com.zallador.platform.management.nirvana.administration.queues.consumer;

import com.pcbsys.nirvana.nAdminAPI.nConnectionNode;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nQueueNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueConnectionsBeanHandler {
    private CommonHelperUtils utilHelper = null;

    private static final Logger _logger = LoggerFactory.getLogger(QueueConnectionsBeanHandler.class);

    /**
     * The helper is bound to this realm, so every lookup made by this handler runs against that
     * realm.
     */
    public QueueConnectionsBeanHandler(nRealmNode realm) {
        utilHelper = new CommonHelperUtils(realm);

    }

    public QueueConnectionsBean getQueueConnections(String queueName) throws NirvanaSPMException {

        nLeafNode leafNode = utilHelper.getLeafNodeByName(queueName);
        QueueConnectionsBean queueConnections = new QueueConnectionsBean();
        List<QueueConnectionBean> queueConnectionList = new ArrayList<>();

        // A missing node and a channel are handled alike: the message is logged, then the same key
        // and queue name are thrown.
        if (null == leafNode || leafNode.isChannel()) {
            _logger.error(Messages.getMessage("NUMSPME0333", queueName));
            throw new NirvanaSPMException("NUMSPME0333", new Object[] {queueName}, this);
        } else {
            // This cast relies on every leaf that is not a channel being an nQueueNode.
            nQueueNode queueNode = (nQueueNode) leafNode;
            // If the queue has no connections, the loop never runs and an empty list is returned
            // rather than null.
            Iterator<nConnectionNode> queueConnectionsNode = queueNode.getConnections();

                while (queueConnectionsNode.hasNext()) {
                QueueConnectionBean queueConnectionBean = new QueueConnectionBean();
                    nConnectionNode queuConnectionNode = queueConnectionsNode.next();

                queueConnectionBean.setId(queuConnectionNode.getId());
                // The async flag maps to "Async" when true and "Sync" when false.
                queueConnectionBean.setMode(queuConnectionNode.isAsync() ? "Async" : "Sync");
                queueConnectionBean.setMaxpending(queuConnectionNode.getWindowSize());
                queueConnectionBean.setAcknowledged(queuConnectionNode.getEventsAcked());
                queueConnectionBean.setRolledback(queuConnectionNode.getEventsRolled());
                queueConnectionBean.setPending(queuConnectionNode.getTransactionDepth());

                    // Any exception while building the date is swallowed, and lastread is set to
                    // an empty string so that one bad value does not fail the whole listing.
                    try {
                        Date lastReadTime = new Date(queuConnectionNode.getLastReadTime());
                queueConnectionBean.setLastread(lastReadTime.toString());
                } catch (Exception e) {
                    queueConnectionBean.setLastread("");
                }

                queueConnectionList.add(queueConnectionBean);
                }

            queueConnections.setQueueConnections(queueConnectionList);
        }
        return queueConnections;
    }

}
