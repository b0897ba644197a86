/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nLeafNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a channel or queue in the realm's namespace, with its statistics, ACL and joins. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.*;
import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class nLeafNode extends nNode {
    protected final nRealmNode realm;
    protected final RealmStore.Store store;

    nLeafNode(nRealmNode realm, RealmStore.Store store) {
        this.realm = realm;
        this.store = store;
    }

    static nLeafNode of(nRealmNode realm, RealmStore.Store store) {
        return store == null ? null : store.queue ? new nQueueNode(realm, store) : new nTopicNode(realm, store);
    }

    public RealmStore.Store store() { return store; }
    @Override public String getName() { return RealmStore.key(store.getName()); }
    @Override public nNode getParent() { return realm; }
    public nRealmNode getRealm() { return realm; }
    /**
     * The given realm is ignored in this stub, which always returns the bare name; the library's
     * class returns the path relative to that realm.
     */
    public String getRelativePath(nRealmNode r) throws nAdminIllegalArgumentException { return getName(); }
    public nChannelAttributes getAttributes() { return store.attributes; }
    public boolean isChannel() { return !store.queue; }
    public boolean isQueue() { return store.queue; }

    public nLeafNode findDeadEventStore() {
        return store.attributes.getDeadEventHandler() == null ? null : of(realm, store.attributes.getDeadEventHandler().store());
    }

    public nACL getACLs() throws nBaseAdminException { return new nACL(store.acls); }
    public void addACLEntry(nChannelACLEntry e) throws nBaseAdminException { ACLs.add(store.acls, e, nChannelACLEntry::getSubject); }
    public void modACLEntry(nChannelACLEntry e) throws nBaseAdminException { ACLs.mod(store.acls, e, nChannelACLEntry::getSubject); }
    public void removeACLEntry(nChannelACLEntry e) throws nBaseAdminException { ACLs.remove(store.acls, e, nChannelACLEntry::getSubject); }

    /** Copies this store (attributes, ACL and, when withEvents, its events) into a new store of this realm. */
    public void copy(boolean withEvents, nChannelAttributes attributes, nACL acls, Object handler) throws nBaseAdminException, nUnknownRemoteRealmException, nSessionPausedException, nSecurityException, nChannelNotFoundException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalArgumentException {
        copy(realm, withEvents, attributes, acls, handler);
    }

    public void copy(nRealmNode target, boolean withEvents, nChannelAttributes attributes, nACL acls, Object handler) throws nBaseAdminException, nUnknownRemoteRealmException, nSessionPausedException, nSecurityException, nChannelNotFoundException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalArgumentException {
        try {
            RealmStore.Store copy = target.store().create(attributes, store.queue);
            copy.acls.addAll(acls.entries);
            if (withEvents) {
                for (nConsumeEvent e : store.events) {
                    copy.publish(e);
                }
            }
        } catch (Exception e) {
            throw new nUnsupportedCopyException(e.getMessage());
        }
    }

    public void join(nLeafNode remote, boolean allowPurge0, int hops, String filter, boolean allowPurge) throws nBaseAdminException {
        if (remote == null || remote.store == store) {
            throw new nUnsupportedJoinException("Cannot join " + getName() + " to itself");
        }
        store.joins.add(new Object[] { remote, true, hops, filter, allowPurge, false });
        remote.store.joins.add(new Object[] { this, false, hops, filter, allowPurge, false });
    }

    public void archiveJoin(nLeafNode remote, String filter) throws nBaseAdminException {
        join(remote, false, 1, filter, false);
        store.joins.get(store.joins.size() - 1)[5] = true;
    }

    public void deleteJoin(nLeafNode remote) throws nBaseAdminException {
        store.joins.removeIf(j -> ((nLeafNode) j[0]).store == remote.store && (Boolean) j[1]);
        remote.store.joins.removeIf(j -> ((nLeafNode) j[0]).store == store && !(Boolean) j[1]);
    }

    public Enumeration<nJoinDetails> getOutboundJoins() { return joins(true); }
    public Enumeration<nJoinDetails> getInboundJoins() { return joins(false); }

    private Enumeration<nJoinDetails> joins(boolean source) {
        Vector<nJoinDetails> out = new Vector<>();
        for (Object[] j : store.joins) {
            if ((Boolean) j[1] == source) {
                out.add(new nJoinDetails(j, store.lastEid));
            }
        }
        return out.elements();
    }

    public long getCurrentNumberOfEvents() { return store.events.size(); }
    public long getLastEID() { return store.lastEid; }
    public long getMemoryUsage() { return getUsedSpace(); }
    public long getUsedSpace() {
        long n = 0;
        for (nConsumeEvent e : store.events) {
            n += e.getEventDataSize();
        }
        return n;
    }
    public int getPercentageFreeInStore() {
        int max = store.attributes.getMaxEvents();
        return max <= 0 ? 100 : (int) (100 - (100L * store.events.size() / max));
    }
    public long getTotalPublished() { return store.published; }
    public long getTotalConsumed() { return store.consumed; }
    /** Events published per second since the store was made. */
    public double getPublishRate() { return store.published / store.ageSeconds(); }
    public double getConsumedRate() { return store.consumed / store.ageSeconds(); }
    public float getConnectionRate() { return (float) (store.listeners.size() / store.ageSeconds()); }
    public long getCurrentNoOfConnections() { return store.listeners.size(); }
    public long getTotalNoOfConnections() { return store.listeners.size(); }
    /**
     * Fixed at 100 in this stub, whereas the library's class reports the store's measured cache
     * hit ratio.
     */
    public long getCacheHitRatio() { return 100; }
    public long getFanoutTime() { return 0; }

    static List<Object> unused() { return Collections.emptyList(); }
}
