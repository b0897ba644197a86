/* Stand-in for com.pcbsys.nirvana.client.nSessionAlreadyInitialisedException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nSessionAlreadyInitialisedException extends nBaseClientException {
    public nSessionAlreadyInitialisedException(String message) { super(message); }
}

