/* Stand-in for com.pcbsys.nirvana.client.nBaseClientException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nBaseClientException extends Exception {
    public nBaseClientException(String message) { super(message); }
}

