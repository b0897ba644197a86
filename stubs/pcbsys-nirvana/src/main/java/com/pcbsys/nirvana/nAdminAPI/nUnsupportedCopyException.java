/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nUnsupportedCopyException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nUnsupportedCopyException extends nBaseAdminException {
    public nUnsupportedCopyException(String message) { super(message); }
}

