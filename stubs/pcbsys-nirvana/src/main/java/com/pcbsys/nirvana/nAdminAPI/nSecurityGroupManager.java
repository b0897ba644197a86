/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSecurityGroupManager of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the security groups of a realm. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSubject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Groups live only in the RealmStore map of this process, unlike the admin library, whose manager
 * changes the groups held by a connected realm server.
 */
public class nSecurityGroupManager {
    private final RealmStore realm;

    nSecurityGroupManager(RealmStore realm) { this.realm = realm; }

    public Collection<nSecurityGroup> getGroups() {
        synchronized (realm.groups) {
            Collection<nSecurityGroup> out = new ArrayList<>();
            realm.groups.values().forEach(g -> out.add((nSecurityGroup) g));
            return out;
        }
    }

    public nSecurityGroup getGroup(String name) {
        synchronized (realm.groups) {
            return (nSecurityGroup) realm.groups.get(name);
        }
    }

    public void registerSecurityGroup(nSecurityGroup group) throws nBaseClientException {
        synchronized (realm.groups) {
            if (realm.groups.containsKey(group.getName())) {
                throw new nIllegalArgumentException("Group exists: " + group.getName());
            }
            realm.groups.put(group.getName(), group);
        }
    }

    public void deregisterSecurityGroup(String name) throws nBaseClientException {
        synchronized (realm.groups) {
            if (realm.groups.remove(name) == null) {
                throw new nIllegalArgumentException("No group " + name);
            }
        }
    }

    public void registerGroupMember(String group, nSubject member) throws nBaseClientException {
        nSecurityGroup g = getGroup(group);
        if (g == null) {
            throw new nIllegalArgumentException("No group " + group);
        }
        if (!g.contains(member.getName())) {
            g.getMembers().add(member);
        }
    }

    public void removeSecurityGroupMember(String group, String member) throws nBaseClientException {
        nSecurityGroup g = getGroup(group);
        if (g == null) {
            throw new nIllegalArgumentException("No group " + group);
        }
        g.getMembers().removeIf(m -> m.getName().equals(member));
    }
}
