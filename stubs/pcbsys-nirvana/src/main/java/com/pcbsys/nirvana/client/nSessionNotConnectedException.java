/* Stand-in for com.pcbsys.nirvana.client.nSessionNotConnectedException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nSessionNotConnectedException extends nBaseClientException {
    public nSessionNotConnectedException(String message) { super(message); }
}

