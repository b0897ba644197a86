/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSocketInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a socket (nsp) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nSocketInterface extends nInterface {
    private boolean policyServer;

    public nSocketInterface(String adapter, int port) throws nAdminIllegalArgumentException { super("nsp", adapter, port, true); }

    nSocketInterface(String protocol, String adapter, int port) throws nAdminIllegalArgumentException { super(protocol, adapter, port, true); }

    public void enablePolicyServer(boolean b) { policyServer = b; }
    public boolean isPolicyServerEnabled() { return policyServer; }
}
