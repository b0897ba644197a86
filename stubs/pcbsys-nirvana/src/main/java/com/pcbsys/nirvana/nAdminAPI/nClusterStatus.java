/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nClusterStatus of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the view one cluster member has of the others. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.List;

public class nClusterStatus {
    private final String name;
    private final nClusterSite site;
    private final List<nClusterStatusEntry> entries;

    nClusterStatus(String name, nClusterSite site, List<nClusterStatusEntry> entries) {
        this.name = name;
        this.site = site;
        this.entries = entries;
    }

    public String getName() { return name; }
    public nClusterSite getSite() { return site; }
    public String getState() { return entries.get(0).getName().equals(name) ? "Master" : "Slave"; }
    public int size() { return entries.size(); }
    public nClusterStatusEntry getStatus(int i) { return entries.get(i); }
}
