/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nContainer of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a node holding other nodes. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.Enumeration;

public abstract class nContainer extends nNode {
    public abstract Enumeration<?> getNodes();

    public abstract nNode findNode(String name) throws nAdminIllegalArgumentException;
}
