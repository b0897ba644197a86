/* Stand-in for com.pcbsys.nirvana.client.nDurable of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a durable subscription: its position in the channel and the events taken off it. */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Works out the pending events from the shared store on each call: ids above position, not in the
 * removed set, matching the selector. removeAll moves position to the store's last id and clears
 * the removed set.
 */
public class nDurable {
    final RealmStore.Store store;
    private final String name;
    private final String selector;
    private final boolean shared, serial;
    public long position = -1;
    private final Set<Long> removed = new HashSet<>();

    nDurable(RealmStore.Store store, String name, String selector, boolean shared, boolean serial) {
        this.store = store;
        this.name = name;
        this.selector = selector;
        this.shared = shared;
        this.serial = serial;
    }

    public String getName() { return name; }
    public String getSelector() { return selector; }
    public boolean isShared() { return shared; }
    public boolean isSerial() { return serial; }

    /** The events still waiting for this durable, in order. */
    public synchronized List<nConsumeEvent> pending() {
        List<nConsumeEvent> out = new ArrayList<>();
        for (nConsumeEvent e : store.events) {
            if (e.getEventID() > position && !removed.contains(e.getEventID()) && RealmStore.matches(e, selector)) {
                out.add(e);
            }
        }
        return out;
    }

    public nDurableViewer createViewer() { return new nDurableViewer(pending()); }

    public synchronized void remove(long eid) { removed.add(eid); }

    public synchronized void remove(long from, long to) {
        for (nConsumeEvent e : pending()) {
            if (e.getEventID() >= from && e.getEventID() <= to) {
                removed.add(e.getEventID());
            }
        }
    }

    public synchronized void remove(String filter) {
        for (nConsumeEvent e : pending()) {
            if (RealmStore.matches(e, filter)) {
                removed.add(e.getEventID());
            }
        }
    }

    public synchronized void removeAll() {
        position = store.lastEid;
        removed.clear();
    }
}
