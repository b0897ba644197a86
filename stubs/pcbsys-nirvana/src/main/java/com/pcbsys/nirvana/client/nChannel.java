/* Stand-in for com.pcbsys.nirvana.client.nChannel of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a channel: subscriptions and durables. */
package com.pcbsys.nirvana.client;

public class nChannel extends nAbstractChannel {
    nChannel(nSession session, RealmStore.Store store) { super(session, store); }

    /** Hands the stored events from fromEid on that match the selector to the listener, then every new one. */
    public void addSubscriber(nEventListener listener, String selector, long fromEid) throws nBaseClientException {
        for (nConsumeEvent e : store.events) {
            if (e.getEventID() >= fromEid && RealmStore.matches(e, selector)) {
                listener.go(e);
            }
        }
        store.listeners.add(new Object[] { listener, selector });
    }

    public void removeSubscriber(nEventListener listener) { store.listeners.removeIf(l -> l[0] == listener); }

    public nDurableManager getDurableManager() { return new nDurableManager(store); }
}
