/* Stand-in for com.pcbsys.nirvana.client.nIllegalArgumentException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nIllegalArgumentException extends nBaseClientException {
    public nIllegalArgumentException(String message) { super(message); }
}

