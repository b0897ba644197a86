/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nClusterSite of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a site of a cluster: the member realms at one place, one site being prime. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class nClusterSite {
    private final String name;
    private boolean prime;
    final List<String> members = new CopyOnWriteArrayList<>();

    nClusterSite(String name) { this.name = name; }

    public String getName() { return name; }
    public boolean isPrime() { return prime; }
    public void setPrime(boolean b) { prime = b; }
    public boolean isMember(String realm) { return members.contains(realm); }
    public void addMember(String realm) { if (!members.contains(realm)) members.add(realm); }
    public void delMember(String realm) { members.remove(realm); }
}
