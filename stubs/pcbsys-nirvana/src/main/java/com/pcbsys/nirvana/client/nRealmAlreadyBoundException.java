/* Stand-in for com.pcbsys.nirvana.client.nRealmAlreadyBoundException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nRealmAlreadyBoundException extends nBaseClientException {
    public nRealmAlreadyBoundException(String message) { super(message); }
}

