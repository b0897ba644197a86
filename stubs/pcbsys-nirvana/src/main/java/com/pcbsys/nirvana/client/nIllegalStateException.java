/* Stand-in for com.pcbsys.nirvana.client.nIllegalStateException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nIllegalStateException extends nBaseClientException {
    public nIllegalStateException(String message) { super(message); }
}

