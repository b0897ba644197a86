/* Stand-in for com.pcbsys.nirvana.client.nAbstractChannel of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a channel or queue as a session sees it. */
package com.pcbsys.nirvana.client;

public abstract class nAbstractChannel {
    protected final nSession session;
    protected final RealmStore.Store store;

    nAbstractChannel(nSession session, RealmStore.Store store) {
        this.session = session;
        this.store = store;
    }

    public RealmStore.Store store() { return store; }
    public String getName() { return store.getName(); }
    public nChannelAttributes getStoreAttributes() { return store.attributes; }

    public void purgeEvent(long eid) throws nBaseClientException { store.purge(eid, eid, null); }

    public void purgeEvents(long from, long to, String selector) throws nBaseClientException { store.purge(from, to, selector); }
}
