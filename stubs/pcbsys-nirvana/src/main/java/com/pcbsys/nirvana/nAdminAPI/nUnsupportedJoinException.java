/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nUnsupportedJoinException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nUnsupportedJoinException extends nBaseAdminException {
    public nUnsupportedJoinException(String message) { super(message); }
}

