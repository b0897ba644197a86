/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a node of the realm's namespace. */
package com.pcbsys.nirvana.nAdminAPI;

public abstract class nNode {
    public abstract String getName();

    public abstract nNode getParent();

    public String getAbsolutePath() { return "/" + getName(); }
}
