/*
 * Lists, looks up, creates, deletes and updates queues in one realm. Nodes are found through
 * CommonHelperUtils and converted to and from QueueBean through QueueHandler. On create or update,
 * ACL entries are applied through QueueACLHandler only after the node exists. All helpers share
 * the realm given to the constructor.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nChannelAlreadyExistsException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueuesManager {

	private static final Logger _logger = LoggerFactory.getLogger(QueuesManager.class);

	private nRealmNode realm = null;

	private CommonHelperUtils utilHelper = null;

	private QueueHandler queueHandler = null;

	public QueuesManager(nRealmNode currentRealm) {
		realm = currentRealm;
		utilHelper = new CommonHelperUtils(realm);
		queueHandler = new QueueHandler(realm);
	}

	public List<QueueBean> listQueues() throws NirvanaSPMException {
		List<QueueBean> queueList = new ArrayList<QueueBean>();
		List<nLeafNode> leafNodeList = utilHelper.listNodes();
		// An empty realm is only logged at debug level, and the caller still gets an empty list;
		// nodes that are not queues are skipped without a log.
		if (leafNodeList.isEmpty()) {
			_logger.debug(Messages.getMessage("NUMSPME0125", new Object[] { realm.getName() }));
		} else {
			for (nLeafNode leafNode : leafNodeList) {
				if (leafNode.isQueue()) {
					QueueBean queue = queueHandler.getQueue(leafNode);
					queueList.add(queue);
				}
			}
		}
		return queueList;
	}

	public QueueBean getQueueByName(String queueName) throws NirvanaSPMException {
		QueueBean queue = null;
		nLeafNode leafNode = utilHelper.getLeafNodeByName(queueName);
		// Returns null in two cases: no node has that name, which is logged as NUMSPME0126, or the
		// node is not a queue, which is not logged.
		if (leafNode != null) {
			if (leafNode.isQueue()) {
				queue = queueHandler.getQueue(leafNode);
			}
		} else {
			Object[] param = new Object[] { queueName, realm.getName() };
			_logger.error(Messages.getMessage("NUMSPME0126", param));
		}
		return queue;
	}

	public boolean createQueue(QueueBean queue) throws NirvanaSPMException {
		boolean created = false;
		// A null bean or a null name returns false without contacting the realm, and a null
		// attribute set from retrieveQueueAttributes also returns false.
		if (queue == null || queue.getName() == null) {
			return created;
		}
		nChannelAttributes cattrib = null;
		cattrib = queueHandler.retrieveQueueAttributes(queue, false);
		if (cattrib != null) {
			try {
				nLeafNode leafnode = realm.createQueue(cattrib);
				if (leafnode != null) {
					try {
						// A failure to set ACLs is only logged as a warning; the queue stays
						// created and the method still returns true.
						QueueACLHandler aclHandler = new QueueACLHandler(realm, leafnode);
						aclHandler.setACLEntriesOnQueueCreate(queue);
					} catch (NirvanaSPMException e) {
						_logger.warn(e.getMessage());
					}
					created = true;
				}
			} catch (nChannelAlreadyExistsException ex) {
				Object[] param = new Object[] { queue.getName(), realm.getName() };
				_logger.error(Messages.getMessage("NUMSPME0155", param));
				utilHelper.throwNirvanaSPMException("NUMSPME0155", param, ex);
			} catch (nUnknownRemoteRealmException | nSecurityException | nSessionPausedException | nSessionNotConnectedException
					| nUnexpectedResponseException | nRequestTimedOutException | nIllegalArgumentException e) {
				Object[] param = new Object[] { queue.getName(), realm.getName() };
				_logger.error(Messages.getMessage("NUMSPME0146", param));
				utilHelper.throwNirvanaSPMException("NUMSPME0146", param, e);
			}
		}
		return created;
	}

	public boolean deleteQueue(String name) throws NirvanaSPMException {
		boolean deleted = false;
		if (name != null) {
			nLeafNode leafNode = utilHelper.getLeafNodeByName(name);
			// Only a queue node is deleted; a null name, an unknown name or a node that is not a
			// queue returns false without touching the realm.
			if (leafNode != null && leafNode.isQueue()) {
				deleted = utilHelper.deleteNode(leafNode);
			}
		}
		return deleted;
	}

	public boolean updateQueue(String name, QueueBean queue) throws NirvanaSPMException {
		boolean updated = false;
		if (name != null && queue != null) {
			nLeafNode origNode = utilHelper.getLeafNodeByName(name);
			if (origNode != null && origNode.isQueue()) {
				nLeafNode newNode = null;

				QueueBean origQueue = queueHandler.getQueue(origNode);
				// When the requested bean equals the current one, no node update is made and the
				// existing node is reused; otherwise two attribute sets, built with false and with
				// true, go to updateNode.
				if (queue.equals(origQueue)) {
					updated = true;
					newNode = origNode;
				} else {
					nChannelAttributes newAttr = queueHandler.retrieveQueueAttributes(queue, false);
					nChannelAttributes tempAttr = queueHandler.retrieveQueueAttributes(queue, true);
					newNode = utilHelper.updateNode(origNode, newAttr, tempAttr);
				}

				// ACLs are reapplied whenever a node is available, including the unchanged case. A
				// null from updateNode leaves updated false and skips ACLs, and ACL errors
				// propagate here, unlike in createQueue.
				if (newNode != null) {
					updated = true;
					QueueACLHandler aclHandler = new QueueACLHandler(realm, newNode);
					aclHandler.updateACLEntries(queue);
				}
			}
		}
		return updated;
	}
}
