/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nInsufficientPrivilegesException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nInsufficientPrivilegesException extends nBaseAdminException {
    public nInsufficientPrivilegesException(String message) { super(message); }
}

