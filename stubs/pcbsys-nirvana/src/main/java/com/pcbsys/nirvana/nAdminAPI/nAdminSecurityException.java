/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nAdminSecurityException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nAdminSecurityException extends nBaseAdminException {
    public nAdminSecurityException(String message) { super(message); }
}

