/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nTopicNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a channel in the realm's namespace, with its durables. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nDurable;

import java.util.ArrayList;
import java.util.Collection;

public class nTopicNode extends nLeafNode {
    nTopicNode(nRealmNode realm, RealmStore.Store store) { super(realm, store); }

    public Collection<nDurableNode> getDurableList() {
        Collection<nDurableNode> out = new ArrayList<>();
        synchronized (store.durables) {
            for (nDurable d : store.durables.values()) {
                out.add(new nDurableNode(d, store));
            }
        }
        return out;
    }

    public nDurableNode getDurable(String name) {
        synchronized (store.durables) {
            nDurable d = store.durables.get(name);
            return d == null ? null : new nDurableNode(d, store);
        }
    }
}
