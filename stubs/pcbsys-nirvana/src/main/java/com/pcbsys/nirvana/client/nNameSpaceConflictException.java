/* Stand-in for com.pcbsys.nirvana.client.nNameSpaceConflictException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nNameSpaceConflictException extends nBaseClientException {
    public nNameSpaceConflictException(String message) { super(message); }
}

