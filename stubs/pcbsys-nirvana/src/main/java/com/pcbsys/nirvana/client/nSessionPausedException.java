/* Stand-in for com.pcbsys.nirvana.client.nSessionPausedException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nSessionPausedException extends nBaseClientException {
    public nSessionPausedException(String message) { super(message); }
}

