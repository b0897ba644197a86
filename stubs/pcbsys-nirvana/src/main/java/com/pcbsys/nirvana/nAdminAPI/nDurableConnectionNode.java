/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nDurableConnectionNode of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a consumer connected to a durable. */
package com.pcbsys.nirvana.nAdminAPI;

public class nDurableConnectionNode extends nConnectionNode {
}
