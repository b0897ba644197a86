/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nConfigurationException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.nAdminAPI;


public class nConfigurationException extends nBaseAdminException {
    public nConfigurationException(String message) { super(message); }
}

