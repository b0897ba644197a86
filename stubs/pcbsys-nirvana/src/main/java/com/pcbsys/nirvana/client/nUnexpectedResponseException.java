/* Stand-in for com.pcbsys.nirvana.client.nUnexpectedResponseException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nUnexpectedResponseException extends nBaseClientException {
    public nUnexpectedResponseException(String message) { super(message); }
}

