/* Stand-in for com.pcbsys.nirvana.client.nRealmNotFoundException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nRealmNotFoundException extends nBaseClientException {
    public nRealmNotFoundException(String message) { super(message); }
}

