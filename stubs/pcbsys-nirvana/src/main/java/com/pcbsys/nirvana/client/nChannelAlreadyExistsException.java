/* Stand-in for com.pcbsys.nirvana.client.nChannelAlreadyExistsException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nChannelAlreadyExistsException extends nBaseClientException {
    public nChannelAlreadyExistsException(String message) { super(message); }
}

