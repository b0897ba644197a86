/* Stand-in for com.pcbsys.nirvana.client.nSecurityException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nSecurityException extends nBaseClientException {
    public nSecurityException(String message) { super(message); }
}

