/* Stand-in for com.pcbsys.nirvana.client.nChannel of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a channel: subscriptions and durables. */
package com.pcbsys.nirvana.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class nChannel extends nAbstractChannel {
    nChannel(nSession session, RealmStore.Store store) { super(session, store); }

    /**
     * Hands the stored events from fromEid on that match the selector to the listener, then every new one,
     * in order on the subscription's own thread (as a server delivers them), never on the caller's.
     */
    public void addSubscriber(nEventListener listener, String selector, long fromEid) throws nBaseClientException {
        ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "delivery of " + getName());
            t.setDaemon(true);
            return t;
        });
        synchronized (store) {
            for (nConsumeEvent e : store.events) {
                if (e.getEventID() >= fromEid && RealmStore.matches(e, selector)) {
                    delivery.execute(() -> listener.go(e));
                }
            }
            store.listeners.add(new Object[] { listener, selector, delivery });
        }
    }

    public void removeSubscriber(nEventListener listener) {
        synchronized (store) {
            for (Object[] l : store.listeners) {
                if (l[0] == listener) {
                    store.listeners.remove(l);
                    ((ExecutorService) l[2]).shutdownNow();
                }
            }
        }
    }

    public nDurableManager getDurableManager() { return new nDurableManager(store); }
}
