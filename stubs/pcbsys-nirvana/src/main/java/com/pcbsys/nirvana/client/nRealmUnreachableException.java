/* Stand-in for com.pcbsys.nirvana.client.nRealmUnreachableException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nRealmUnreachableException extends nBaseClientException {
    public nRealmUnreachableException(String message) { super(message); }
}

