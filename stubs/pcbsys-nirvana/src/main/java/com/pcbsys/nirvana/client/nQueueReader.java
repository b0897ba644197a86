/* Stand-in for com.pcbsys.nirvana.client.nQueueReader of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a reader that peeks at a queue's events without taking them. */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class nQueueReader {
    private final RealmStore.Store store;

    nQueueReader(RealmStore.Store store) { this.store = store; }

    public static nQueuePeekContext createContext(int window, String selector) { return new nQueuePeekContext(window, selector); }

    /** The next window of events after the context's position that match its selector; null when there is none. */
    public nConsumeEvent[] peek(nQueuePeekContext context) throws nIllegalStateException {
        if (!store.realm.stores.containsValue(store)) {
            throw new nIllegalStateException("Queue deleted: " + store.getName());
        }
        List<nConsumeEvent> out = new ArrayList<>();
        Iterator<nConsumeEvent> it = RealmStore.after(store, context.lastEid);
        while (it.hasNext() && out.size() < context.window) {
            nConsumeEvent e = it.next();
            context.lastEid = e.getEventID();
            if (RealmStore.matches(e, context.selector)) {
                out.add(e);
            }
        }
        context.more = it.hasNext();
        return out.isEmpty() ? null : out.toArray(new nConsumeEvent[0]);
    }
}
