/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nClusterMemberConfiguration of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a realm to become a cluster member. */
package com.pcbsys.nirvana.nAdminAPI;

public class nClusterMemberConfiguration {
    final nRealmNode node;

    public nClusterMemberConfiguration(nRealmNode node) { this.node = node; }

    public void close() {}
}
