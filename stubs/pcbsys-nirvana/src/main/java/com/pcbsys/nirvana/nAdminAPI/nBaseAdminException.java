/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nBaseAdminException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nBaseAdminException extends Exception {
    public nBaseAdminException(String message) { super(message); }
}

