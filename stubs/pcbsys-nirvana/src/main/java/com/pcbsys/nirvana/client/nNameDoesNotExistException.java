/* Stand-in for com.pcbsys.nirvana.client.nNameDoesNotExistException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nNameDoesNotExistException extends nBaseClientException {
    public nNameDoesNotExistException(String message) { super(message); }
}

