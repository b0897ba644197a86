/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nAdminIllegalArgumentException extends nBaseAdminException {
    public nAdminIllegalArgumentException(String message) { super(message); }
}

