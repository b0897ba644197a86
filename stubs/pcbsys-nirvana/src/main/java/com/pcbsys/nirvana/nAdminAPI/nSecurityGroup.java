/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSecurityGroup of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a named group of subjects. */
package com.pcbsys.nirvana.nAdminAPI;

import com.pcbsys.nirvana.client.nSubject;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class nSecurityGroup extends nSubject {
    private final Collection<nSubject> members = new CopyOnWriteArrayList<>();

    public nSecurityGroup(String name) { super(name); }

    public Collection<nSubject> getMembers() { return members; }

    public void add(nSubject member) throws nBaseAdminException {
        if (member == null || member.getName() == null || member.getName().isEmpty()) {
            throw new nAdminIllegalArgumentException("Group member without a name");
        }
        members.add(member);
    }

    public boolean contains(String name) {
        return members.stream().anyMatch(m -> m.getName().equals(name));
    }
}
