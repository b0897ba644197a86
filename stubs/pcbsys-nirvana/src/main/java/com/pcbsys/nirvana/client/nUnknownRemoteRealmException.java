/* Stand-in for com.pcbsys.nirvana.client.nUnknownRemoteRealmException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nUnknownRemoteRealmException extends nBaseClientException {
    public nUnknownRemoteRealmException(String message) { super(message); }
}

