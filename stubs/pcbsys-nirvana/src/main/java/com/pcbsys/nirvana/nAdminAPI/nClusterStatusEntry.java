/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nClusterStatusEntry of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a member as another member sees it. */
package com.pcbsys.nirvana.nAdminAPI;

public class nClusterStatusEntry {
    private final String name;

    nClusterStatusEntry(String name) { this.name = name; }

    public String getName() { return name; }
    public boolean isOnline() { return true; }
}
