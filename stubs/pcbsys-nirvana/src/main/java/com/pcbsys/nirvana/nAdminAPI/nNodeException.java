/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nNodeException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nNodeException extends nBaseAdminException {
    public nNodeException(String message) { super(message); }
}

