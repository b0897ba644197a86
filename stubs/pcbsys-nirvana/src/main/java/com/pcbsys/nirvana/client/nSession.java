/* Stand-in for com.pcbsys.nirvana.client.nSession of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a client session on the realm of its first URL, refused (as an unreachable server) and dropped while that realm's server does not run. */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub a session connects to no server: init resolves only the first URL to an in-process
 * realm and fails only when that realm is not running, unlike the client library, which opens a
 * network connection and can use the other URLs. Reconnect handlers are only stored and are never
 * called here.
 */
public class nSession {
    private final nSessionAttributes attributes;
    private final String user;
    private RealmStore realm;
    private final List<nReconnectHandler> handlers = new ArrayList<>();

    nSession(nSessionAttributes attributes, String user) {
        this.attributes = attributes;
        this.user = user;
    }

    public void init() throws nSessionAlreadyInitialisedException, nRealmUnreachableException {
        if (realm != null) {
            throw new nSessionAlreadyInitialisedException("Session already initialised");
        }
        RealmStore target = RealmStore.forUrl(attributes.getConnectionDetail(0));
        if (!target.running()) {
            throw new nRealmUnreachableException("Realm unreachable: " + attributes.getConnectionDetail(0));
        }
        realm = target;
    }

    public void init(nReconnectHandler handler) throws nSessionAlreadyInitialisedException, nRealmUnreachableException {
        addReconnectHandler(handler);
        init();
    }

    public RealmStore store() throws nSessionNotConnectedException {
        if (!isConnected()) {
            throw new nSessionNotConnectedException("Session not connected");
        }
        return realm;
    }

    public void close() { realm = null; }
    public boolean isConnected() { return realm != null && realm.running(); }
    public String getUsername() { return user; }
    public nSessionAttributes getAttributes() { return attributes; }
    public String getRemoteId() throws nSessionNotConnectedException {
        store();
        return attributes.getConnectionDetail(0); }
    public boolean isMemberOfCluster() { return realm != null && realm.cluster != null; }
    public void addReconnectHandler(nReconnectHandler handler) { handlers.add(handler); }

    public nChannel findChannel(nChannelAttributes attributes) throws nUnknownRemoteRealmException, nSessionPausedException, nSecurityException, nChannelNotFoundException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalChannelMode, nIllegalArgumentException {
        RealmStore.Store s = store().find(attributes.getName());
        if (s == null || s.queue) {
            throw new nChannelNotFoundException("Channel not found: " + attributes.getName());
        }
        return new nChannel(this, s);
    }

    public nQueue findQueue(nChannelAttributes attributes) throws nUnknownRemoteRealmException, nSessionPausedException, nSecurityException, nChannelNotFoundException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalChannelMode, nIllegalArgumentException {
        RealmStore.Store s = store().find(attributes.getName());
        if (s == null || !s.queue) {
            throw new nChannelNotFoundException("Queue not found: " + attributes.getName());
        }
        return new nQueue(this, s);
    }

    public nChannel createChannel(nChannelAttributes attributes) throws nBaseClientException {
        return new nChannel(this, store().create(attributes, false));
    }

    public nQueue createQueue(nChannelAttributes attributes) throws nBaseClientException {
        return new nQueue(this, store().create(attributes, true));
    }

    /** Makes the named realm known to this one (realms within a zone or joined across realms). */
    public void addRealm(nRealm other) throws nBaseClientException {
        RealmStore r = RealmStore.forUrl(other.getUrls()[0]);
        if (store().knownRealms.contains(r)) {
            throw new nRealmAlreadyBoundException("Realm already bound: " + other.getName());
        }
        store().knownRealms.add(r);
    }

    public void deleteRealm(nRealm other) throws nBaseClientException {
        if (!store().knownRealms.remove(RealmStore.forUrl(other.getUrls()[0]))) {
            throw new nRealmNotFoundException("Realm not found: " + other.getName());
        }
    }
}
