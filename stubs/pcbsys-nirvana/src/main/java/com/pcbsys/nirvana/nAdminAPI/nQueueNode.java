/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nQueueNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a queue in the realm's namespace, with its statistics and readers. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;

import java.util.ArrayList;
import java.util.Iterator;

public class nQueueNode extends nLeafNode {
    nQueueNode(nRealmNode realm, RealmStore.Store store) { super(realm, store); }

    public long getDepth() { return store.events.size(); }
    public long getLastReadTime() { return 0; }
    public long getLastWriteTime() {
        return store.events.isEmpty() ? 0 : store.events.get(store.events.size() - 1).getHeader().getTimestamp();
    }
    public long getTransactionDepth() { return 0; }
    public Iterator<nConnectionNode> getConnections() { return new ArrayList<nConnectionNode>().iterator(); }
}
