/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nConnectionNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a consumer connected to a queue. */
package com.pcbsys.nirvana.nAdminAPI;

public class nConnectionNode {
    public String getId() { return ""; }
    public long getEventsAcked() { return 0; }
    public long getEventsRolled() { return 0; }
    public long getLastReadTime() { return 0; }
    public long getTransactionDepth() { return 0; }
    public long getWindowSize() { return 0; }
    public boolean isAsync() { return false; }
}
