/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nRealmNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the admin connection to a realm: its namespace, ACL, groups, config groups, interfaces, zone and cluster. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.foundation.collections.SortedObject;
import com.pcbsys.nirvana.client.*;
import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nRealm;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class nRealmNode extends nContainer {
    private final nSession session;
    private final RealmStore realm;

    public nRealmNode(nSessionAttributes attributes) throws nBaseAdminException {
        this(attributes, System.getProperty("user.name"), null);
    }

    public nRealmNode(nSessionAttributes attributes, String user, String password) throws nBaseAdminException {
        session = nSessionFactory.create(attributes, user);
        try {
            session.init();
            realm = session.store();
        } catch (Exception e) {
            throw new nBaseAdminException(e.getMessage());
        }
        synchronized (realm) {
            if (realm.realmAcls.isEmpty()) {
                nRealmACLEntry everyone = new nRealmACLEntry("*@*");
                everyone.setFullPrivileges(true);
                realm.realmAcls.add(everyone);
                realm.configGroups.addAll(nConfigGroup.defaults());
                realm.interfaceManager = new nInterfaceManager(attributes.getConnectionDetail(0), realm.adapters);
            }
        }
    }

    private nRealmNode(nSession session, RealmStore realm) {
        this.session = session;
        this.realm = realm;
    }

    /** An admin connection to a realm of this JVM; not connected while that realm's server does not run. */
    static nRealmNode of(RealmStore realm) {
        try {
            nSessionAttributes attributes = new nSessionAttributes(realm.url);
            try {
                return new nRealmNode(attributes, null, null);
            } catch (nBaseAdminException e) {
                return new nRealmNode(nSessionFactory.create(attributes, null), realm);
            }
        } catch (nIllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmStore store() { return realm; }
    public boolean isConnected() { return session.isConnected(); }
    public void close() { session.close(); }
    @Override public String getName() { return realm.name; }
    @Override public nNode getParent() { return null; }
    @Override public String toString() { return realm.name; }
    public nSession getSession() { return session; }
    public nRealm getRealm() { return new nRealm(realm.name, new String[] { realm.url }); }
    public String getUrl() { return realm.url; }
    public boolean isClustered() { return realm.cluster != null; }
    public nClusterNode getCluster() { return realm.cluster == null ? null : new nClusterNode((nClusterNode.Cluster) realm.cluster); }
    public boolean isMatch(nRealmNode other) { return other != null && other.realm == realm; }
    public boolean isMatch(String realmName) { return realm.name.equals(realmName); }
    /**
     * Returns at once in this stub; the library's method blocks until the realm's namespace has
     * arrived or the given time runs out.
     */
    public void waitForEntireNameSpace(long millis) {}

    /** The realms made known to this one. */
    public Vector<nRealmNode> getRealmList() {
        Vector<nRealmNode> out = new Vector<>();
        for (RealmStore r : realm.knownRealms) {
            out.add(of(r));
        }
        return out;
    }

    @Override
    public Enumeration<?> getNodes() {
        List<nLeafNode> out = new ArrayList<>();
        synchronized (realm) {
            for (RealmStore.Store s : realm.stores.values()) {
                out.add(nLeafNode.of(this, s));
            }
        }
        return Collections.enumeration(out);
    }

    @Override
    public nNode findNode(String name) throws nAdminIllegalArgumentException {
        if (name == null || name.isEmpty()) {
            throw new nAdminIllegalArgumentException("No node name");
        }
        return nLeafNode.of(this, realm.find(name));
    }

    public nLeafNode createChannel(nChannelAttributes attributes) throws nChannelAlreadyExistsException, nUnknownRemoteRealmException, nSecurityException, nSessionPausedException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalArgumentException {
        return create(attributes, false);
    }

    public nLeafNode createQueue(nChannelAttributes attributes) throws nChannelAlreadyExistsException, nUnknownRemoteRealmException, nSecurityException, nSessionPausedException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalArgumentException {
        return create(attributes, true);
    }

    private nLeafNode create(nChannelAttributes attributes, boolean queue) throws nChannelAlreadyExistsException, nIllegalArgumentException {
        if (attributes.getName() == null || attributes.getName().isEmpty()) {
            throw new nIllegalArgumentException("No channel name");
        }
        return nLeafNode.of(this, realm.create(attributes, queue));
    }

    public void delLeafNode(nLeafNode node) throws nUnknownRemoteRealmException, nSessionPausedException, nSecurityException, nChannelNotFoundException, nSessionNotConnectedException, nUnexpectedResponseException, nRequestTimedOutException, nIllegalArgumentException { realm.remove(node.store()); }

    public nACL getACLs() throws nBaseAdminException { return new nACL(realm.realmAcls); }
    public void addACLEntry(nRealmACLEntry e) throws nBaseAdminException { ACLs.add(realm.realmAcls, e, nRealmACLEntry::getSubject); }
    public void modACLEntry(nRealmACLEntry e) throws nBaseAdminException { ACLs.mod(realm.realmAcls, e, nRealmACLEntry::getSubject); }
    public void removeACLEntry(nRealmACLEntry e) throws nBaseAdminException { ACLs.remove(realm.realmAcls, e, nRealmACLEntry::getSubject); }

    public nSecurityGroupManager getSecurityGroupManager() { return new nSecurityGroupManager(realm); }

    public Enumeration<SortedObject> getConfigGroups() {
        List<SortedObject> out = new ArrayList<>();
        realm.configGroups.forEach(g -> out.add((SortedObject) g));
        return Collections.enumeration(out);
    }

    public nConfigGroup getConfigGroup(String name) {
        for (Object g : realm.configGroups) {
            if (((nConfigGroup) g).getName().equals(name)) {
                return (nConfigGroup) g;
            }
        }
        return null;
    }

    /** The group's entries already hold their new values (set through nConfigEntry.setValue). */
    public void commitConfig(nConfigGroup group) throws nConfigurationException {
        if (group.isReadOnly()) {
            throw new nConfigurationException("Config group " + group.getName() + " is read only");
        }
    }

    public nInterfaceManager getInterfaceManager() { return (nInterfaceManager) realm.interfaceManager; }

    public nZoneManager getZoneManager() { return new nZoneManager(realm); }
}
