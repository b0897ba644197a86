/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nDurableNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a durable as the namespace shows it: its position and the events waiting for it. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nDurable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class nDurableNode {
    private final nDurable durable;
    private final RealmStore.Store store;

    nDurableNode(nDurable durable, RealmStore.Store store) {
        this.durable = durable;
        this.store = store;
    }

    public String getName() { return durable.getName(); }
    public nDurable getDurable() { return durable; }
    /**
     * Always empty in this stub, whereas the library's class lists the consumers connected to the
     * durable.
     */
    public Iterator<nDurableConnectionNode> getConnections() { return new ArrayList<nDurableConnectionNode>().iterator(); }
    public long getDepth() { return durable.pending().size(); }
    public long getLastEventId() { return durable.position; }
    public long getLastReadTime() { return 0; }
    public long getLastWriteTime() {
        List<nConsumeEvent> p = durable.pending();
        return p.isEmpty() ? 0 : p.get(p.size() - 1).getHeader().getTimestamp();
    }
    public String getSelector() { return durable.getSelector(); }
    public long getStoreSize() {
        long n = 0;
        for (nConsumeEvent e : durable.pending()) {
            n += e.getEventDataSize();
        }
        return n;
    }
    public long getTransactionDepth() { return 0; }
    public boolean isClusterWide() { return store.attributes.isClusterWide(); }
    public boolean isPersistent() { return store.attributes.getType() == 2 || store.attributes.getType() == 3; }
    public boolean isSerial() { return durable.isSerial(); }
    public boolean isShared() { return durable.isShared(); }
}
