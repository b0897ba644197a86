/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nJoinDetails of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a join between two channels, seen from one of them. */
package com.pcbsys.nirvana.nAdminAPI;

public class nJoinDetails {
    private final Object[] join;
    private final long lastEid;

    nJoinDetails(Object[] join, long lastEid) {
        this.join = join;
        this.lastEid = lastEid;
    }

    public nLeafNode getRemoteNode() { return (nLeafNode) join[0]; }
    public boolean isSource() { return (Boolean) join[1]; }
    public int getHopCount() { return (Integer) join[2]; }
    public String getSelector() { return (String) join[3]; }
    public boolean allowPurgeRequests() { return (Boolean) join[4]; }
    public boolean isArchival() { return (Boolean) join[5]; }
    public long getLastEID() { return lastEid; }
}
