/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nClusterNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a cluster of realms: its members (the first is master), sites and remote clusters. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clustering in this stub only links in-process realm stores to a shared Cluster object: no realm
 * is contacted and no master is elected, unlike the admin library, where the realms negotiate
 * membership and the master can change. Here the first member in the list always counts as master.
 */
public class nClusterNode {
    static class Cluster {
        final String name;
        final List<RealmStore> members = new CopyOnWriteArrayList<>();
        final List<nClusterSite> sites = new CopyOnWriteArrayList<>();
        final List<Cluster> remotes = new CopyOnWriteArrayList<>();

        Cluster(String name) { this.name = name; }
    }

    private final Cluster cluster;

    nClusterNode(Cluster cluster) { this.cluster = cluster; }

    public static nClusterNode create(String name, nClusterMemberConfiguration[] members, boolean convertLocal) throws com.pcbsys.nirvana.client.nBaseClientException {
        Cluster c = new Cluster(name);
        for (nClusterMemberConfiguration m : members) {
            if (m.node.store().cluster != null) {
                throw new com.pcbsys.nirvana.client.nIllegalArgumentException(m.node.getName() + " is already in a cluster");
            }
        }
        for (nClusterMemberConfiguration m : members) {
            m.node.store().cluster = c;
            c.members.add(m.node.store());
        }
        return new nClusterNode(c);
    }

    public String getName() { return cluster.name; }
    public int getSize() { return cluster.members.size(); }
    public boolean isOnline() { return !cluster.members.isEmpty(); }
    public boolean isMatch(nClusterNode other) { return other != null && other.cluster == cluster; }
    public void close() {}

    public Enumeration<nRealmNode> getNodes() {
        Vector<nRealmNode> out = new Vector<>();
        for (RealmStore r : cluster.members) {
            out.add(nRealmNode.of(r));
        }
        return out.elements();
    }

    public nRealmNode getMaster() {
        return cluster.members.isEmpty() ? null : nRealmNode.of(cluster.members.get(0));
    }

    public boolean hasMember(String realmName) throws com.pcbsys.nirvana.client.nBaseClientException { return cluster.members.stream().anyMatch(r -> r.name.equals(realmName)); }
    public boolean hasMember(nRealmNode node) { return cluster.members.contains(node.store()); }

    public void addMember(nClusterMemberConfiguration m) throws nBaseAdminException, com.pcbsys.nirvana.client.nBaseClientException {
        if (m.node.store().cluster != null) {
            throw new nAdminIllegalArgumentException(m.node.getName() + " is already in a cluster");
        }
        m.node.store().cluster = cluster;
        cluster.members.add(m.node.store());
    }

    public void deleteMember(nRealmNode node, boolean force) throws com.pcbsys.nirvana.client.nBaseClientException {
        if (!cluster.members.remove(node.store())) {
            throw new com.pcbsys.nirvana.client.nIllegalArgumentException(node.getName() + " is not in cluster " + cluster.name);
        }
        node.store().cluster = null;
        for (nClusterSite s : cluster.sites) {
            s.delMember(node.getName());
        }
    }

    /**
     * The force flag is ignored in this stub, and so is the one passed to deleteMember.
     */
    public void destroy(boolean force) {
        for (RealmStore r : cluster.members) {
            r.cluster = null;
        }
        cluster.members.clear();
        cluster.sites.clear();
    }

    public Vector<nClusterStatus> getClusterConnectionStatus() {
        Vector<nClusterStatus> out = new Vector<>();
        List<nClusterStatusEntry> entries = new ArrayList<>();
        for (RealmStore r : cluster.members) {
            entries.add(new nClusterStatusEntry(r.name));
        }
        for (RealmStore r : cluster.members) {
            nClusterSite site = null;
            for (nClusterSite s : cluster.sites) {
                if (s.isMember(r.name)) {
                    site = s;
                }
            }
            out.add(new nClusterStatus(r.name, site, entries));
        }
        return out;
    }

    public boolean hasSites() { return !cluster.sites.isEmpty(); }
    public Iterator<nClusterSite> getSites() { return cluster.sites.iterator(); }

    public nClusterSite getSite(String name) {
        return cluster.sites.stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    public nClusterSite createSite(String name, String realmName, boolean prime) throws nBaseAdminException, com.pcbsys.nirvana.client.nBaseClientException {
        nClusterSite site = getSite(name);
        if (site == null) {
            site = new nClusterSite(name);
            cluster.sites.add(site);
        }
        site.addMember(realmName);
        site.setPrime(prime);
        return site;
    }

    public void registerRemoteCluster(nClusterNode remote) { cluster.remotes.add(remote.cluster); }

    public void deregisterRemoteCluster(nClusterNode remote) { cluster.remotes.remove(remote.cluster); }
}
