/*
 * Translates between the queue node's ACL entries and lists of QueueACLEntryBean. getQueueACLs
 * copies each entry's permission flags into a bean. setACLEntriesOnQueueCreate adds one entry per
 * bean. updateACLEntries compares existing entries by subject against beans keyed by name, then
 * modifies the entries whose flags differ, removes the ones with no bean and adds the beans left
 * over. Both write paths build entries through getQueueACLEntry. It treats a name without '@' as a
 * security group in the realm and any other name as a plain subject. Admin API failures are logged
 * and rethrown as NirvanaSPMException carrying a message key and the queue name.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nChannelACLEntry;
import com.pcbsys.nirvana.nAdminAPI.nInsufficientPrivilegesException;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nNodeException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSecurityGroup;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * QueueACLHandler class is responsible for handling ACLs related to the Queues
 * 
 *         - provides common methods for getting, setting, and updating queue
 *         ACLs
 */
public class QueueACLHandler {

    private static final Logger _logger = LoggerFactory.getLogger(QueueACLHandler.class);

    /**
     * Used only to resolve group names into nSecurityGroup objects when building entries.
     */
    private nRealmNode realm = null;

    /**
     * The queue whose ACL is read and changed; its name is put into every error message.
     */
    private nLeafNode queueNode = null;

    /**
     * constructor QueueACLHandler constructor
     *
     * @param realm
     *            Realm
     * @param leafNode
     *            queueNode
     */
    public QueueACLHandler(nRealmNode realm, nLeafNode leafNode) {
        this.realm = realm;
        this.queueNode = leafNode;
    }

    /**
     * getQueueACLs Retrieves the ACLs set for the queue
     *
     * @return QueueACLsBean wrapper bean containing the QueueACLEntryBeans
     * @throws NirvanaSPMException
     */
    public QueueACLsBean getQueueACLs() throws NirvanaSPMException {
        _logger.debug("QueueACLsHandler.getQueueACLs() called for queue: " + queueNode.getName());
        QueueACLsBean queueACLs = new QueueACLsBean();
        List<QueueACLEntryBean> queueACLBeanArray = new ArrayList<QueueACLEntryBean>();

        Enumeration<?> aclEntries;
        try {
            // The enumeration is untyped, so each element is cast to nChannelACLEntry below.
            aclEntries = queueNode.getACLs().getEntries();
            while (aclEntries.hasMoreElements()) {
                nChannelACLEntry item = (nChannelACLEntry) aclEntries.nextElement();
                QueueACLEntryBean aclBean = new QueueACLEntryBean();
                aclBean.setName(item.getSubject());
                // The names are mapped as canModify to manageACL, canRead to peek, canWrite to
                // push and canPop to pop.
                aclBean.setManageACL(item.canModify());
                aclBean.setFull(item.hasFullPrivileges());
                aclBean.setPurge(item.canPurge());
                aclBean.setPeek(item.canRead());
                aclBean.setPush(item.canWrite());
                aclBean.setPop(item.canPop());
                queueACLBeanArray.add(aclBean);
            }
        } catch (nBaseAdminException e) {
            // The helper always throws, so no partly filled list is returned.
            throwNirvanaSPMException("NUMSPME0164", new Object[] { queueNode.getName() }, e);
        }
        // A queue with no entries yields a bean holding an empty list, not null.
        queueACLs.setQueueACLs(queueACLBeanArray);
        return queueACLs;
    }

    /**
     * setACLEntriesOnQueueCreate - sets the QueueACLEntries to be used when
     * creating Queue.
     *
     * @param queue
     *            wrapper bean for QueueACLEntryBeans
     * @throws NirvanaSPMException
     */
    public void setACLEntriesOnQueueCreate(QueueBean queue) throws NirvanaSPMException {
        _logger.debug("QueueACLsHandler.setACLEntries() called for queue: " + queueNode.getName());
        QueueACLsBean acls = queue.getQueueACLs();
        // With no ACL bean the queue is left without entries and nothing is thrown.
        if (acls != null) {
            List<QueueACLEntryBean> queueACLBeanList = acls.getQueueACLs();
            for (int i = 0; i < queueACLBeanList.size(); i++) {
                QueueACLEntryBean aclBean = queueACLBeanList.get(i);
                // Called outside the try, so an unknown group surfaces directly as NUMSPME0169;
                // blank names come back null and are skipped.
                nChannelACLEntry queueACLEntry = getQueueACLEntry(aclBean);
                try {
                    if (queueACLEntry != null) {
                        // Entries are added one at a time, so a failure stops the loop with
                        // earlier entries already on the queue.
                        queueNode.addACLEntry(queueACLEntry);
                    }
                } catch (nInsufficientPrivilegesException e) {
                    throwNirvanaSPMException("NUMSPME0165", new Object[] { queueNode.getName() }, e);
                } catch (nNodeException e) {
                    throwNirvanaSPMException("NUMSPME0165", new Object[] { queueNode.getName() }, e);
                } catch (nBaseAdminException e) {
                    throwNirvanaSPMException("NUMSPME0165", new Object[] { queueNode.getName() }, e);
                }
            }
        }

    }

    /**
     * updateACLEntries - updates the QueueACLEntries on a Queue
     *
     * @param queue
     * @throws NirvanaSPMException
     */
    public void updateACLEntries(QueueBean queue) throws NirvanaSPMException {
        _logger.debug("QueueACLsHandler.updateACLEntries() called for queue: " + queueNode.getName());
        Enumeration<?> aclEntries = null;
        try {
            // The current entries are read before the beans are examined; they are the side being
            // compared against.
            aclEntries = queueNode.getACLs().getEntries();
            QueueACLsBean acls = queue.getQueueACLs();
            if (acls != null) {
                List<QueueACLEntryBean> queueACLBeanList = acls.getQueueACLs();
                List<nChannelACLEntry> removeList = new ArrayList<nChannelACLEntry>();
                // Beans are keyed by name, so if two beans share a name the later one in the list
                // wins.
                Map<String, QueueACLEntryBean> tempMap = new HashMap<String, QueueACLEntryBean>();
                for (QueueACLEntryBean entry : queueACLBeanList) {
                    tempMap.put(entry.getName(), entry);
                }

                // Example: existing entries {A, B} and beans {B with changed flags, C} lead to B
                // modified, A removed and C added.
                while (aclEntries.hasMoreElements()) {
                    nChannelACLEntry item = (nChannelACLEntry) aclEntries.nextElement();
                    String sub = item.getSubject();
                    if (tempMap.containsKey(sub)) {
                        // An entry whose six flags already equal the bean's is left untouched, so
                        // no admin call is made for it.
                        if (!isACLMatch(item, tempMap.get(sub))) {
                            nChannelACLEntry newACLEntry = getQueueACLEntry(tempMap.get(sub));
                            // A null here means the bean name was blank; the subject is still
                            // dropped from the map below, so it is neither modified nor re-added.
                            if (newACLEntry != null) {
                                _logger.debug("QueueACLsHandler.updateACLEntries(), updating queue ACL with name: " + sub);
                                queueNode.modACLEntry(newACLEntry);
                            }
                        }
                    } else {
                        // Removals are collected and applied after the walk, so the ACL is not
                        // changed while its enumeration is in progress.
                        removeList.add(item);
                    }
                    // After the walk, the map holds only beans that had no existing entry; these
                    // are the ones to add.
                    tempMap.remove(sub);
                }
                for (nChannelACLEntry item : removeList) {
                    _logger.debug("QueueACLsHandler.updateACLEntries(), removing queue ACL with name: " + item.getSubject());
                    queueNode.removeACLEntry(item);
                }
                // HashMap order decides the order in which new entries are added.
                for (Map.Entry<String, QueueACLEntryBean> entry : tempMap.entrySet()) {
                    _logger.debug("QueueACLsHandler.updateACLEntries(), adding new queue ACL with name: " + entry.getKey());
                    nChannelACLEntry newACLEntry = getQueueACLEntry(entry.getValue());
                    if (newACLEntry != null) {
                        queueNode.addACLEntry(newACLEntry);
                    }
                }
            }
        } catch (nInsufficientPrivilegesException e) {
            // A failure partway through leaves any earlier modifications, removals and additions
            // in place.
            throwNirvanaSPMException("NUMSPME0166", new Object[] { queueNode.getName() }, e);
        } catch (nNodeException e) {
            throwNirvanaSPMException("NUMSPME0166", new Object[] { queueNode.getName() }, e);
        } catch (nBaseAdminException e) {
            throwNirvanaSPMException("NUMSPME0166", new Object[] { queueNode.getName() }, e);
        }

    }

    /**
     * Matches only when all six booleans are equal pairwise; the full flag is compared on its own,
     * separately from the individual flags.
     */
    private boolean isACLMatch(nChannelACLEntry channelACLEntry, QueueACLEntryBean queueACLEntryBean) {

        return (channelACLEntry.canModify() == queueACLEntryBean.getManageACL()) && (channelACLEntry.hasFullPrivileges() == queueACLEntryBean.getFull())
                && (channelACLEntry.canPurge() == queueACLEntryBean.getPurge()) && (channelACLEntry.canRead() == queueACLEntryBean.getPeek())
                && (channelACLEntry.canWrite() == queueACLEntryBean.getPush()) && (channelACLEntry.canPop() == queueACLEntryBean.getPop());
    }

    private nChannelACLEntry getQueueACLEntry(QueueACLEntryBean aclBean) throws NirvanaSPMException {
        String sub = aclBean.getName();
        // A blank name gives null, and every caller skips null; a name that is null throws a
        // NullPointerException here.
        if (sub.trim().isEmpty()) {
            return null;
        }
        nChannelACLEntry aclEntry = null;
        // For example, "admins" has no '@' and is looked up as a group, while "user@host" is used
        // as the subject string as it is.
        int index = sub.indexOf('@');
        try {
            if (index == -1) {
                // Assume this is a group if there is no @
                nSecurityGroup group;
                group = CommonUtil.getGroup(realm, sub);
                // An unknown group is an error (NUMSPME0169) rather than being skipped, which
                // aborts the whole create or update.
                if (group == null) {
                    _logger.error(Messages.getMessage("NUMSPME0169", new Object[] { sub, queueNode.getName() }));
                    throw new NirvanaSPMException("NUMSPME0169", new Object[] { sub, queueNode.getName() }, this);
                }
                aclEntry = new nChannelACLEntry(group);
            } else {
                aclEntry = new nChannelACLEntry(sub);
            }

        } catch (nAdminIllegalArgumentException e) {
            throwNirvanaSPMException("NUMSPME0167", new Object[] { sub, queueNode.getName() }, e);
        }
        if (aclEntry == null) {
            _logger.error(Messages.getMessage("NUMSPME0167", new Object[] { sub, queueNode.getName() }));
            throw new NirvanaSPMException("NUMSPME0167", new Object[] { sub, queueNode.getName() }, this);
        }

        // Full privileges force all five individual flags to true whatever the bean says;
        // otherwise each flag is copied one to one.
        aclEntry.setFullPrivileges(aclBean.getFull());
        if (aclBean.getFull()) {
            aclEntry.setModify(true);
            aclEntry.setRead(true);
            aclEntry.setWrite(true);
            aclEntry.setPurge(true);
            aclEntry.setPop(true);
        } else {
            aclEntry.setModify(aclBean.getManageACL());
            aclEntry.setRead(aclBean.getPeek());
            aclEntry.setWrite(aclBean.getPush());
            aclEntry.setPurge(aclBean.getPurge());
            aclEntry.setPop(aclBean.getPop());
        }

        return aclEntry;
    }

    /*
     * Finds the security group with the given name, ignoring case
     */
    private nSecurityGroup getGroup(String groupName) {
        // Linear scan that returns the first group in iteration order whose name matches, or null
        // when none does.
        Collection<nSecurityGroup> securityGroups = realm.getSecurityGroupManager().getGroups();
        Iterator<nSecurityGroup> itr = securityGroups.iterator();
        while (itr.hasNext()) {
            nSecurityGroup element = itr.next();
            if (groupName.equalsIgnoreCase(element.getName())) {
                return element;
            }
        }
        return null;
    }

    /*
     * Throws NirvanaSPMException
     */
    private void throwNirvanaSPMException(String messageKey, Object[] params, Exception e) throws NirvanaSPMException {
        // Logs the cause against the message key, then the parameters, and wraps the original
        // exception. The method always throws, although the compiler cannot see that at call
        // sites.
        _logger.error(messageKey, e.getLocalizedMessage(), e);
        _logger.error(messageKey, params);
        throw new NirvanaSPMException(messageKey, params, e, this);
    }
}
