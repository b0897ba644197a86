/* Stand-in for com.pcbsys.nirvana.client.nChannelNotFoundException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nChannelNotFoundException extends nBaseClientException {
    public nChannelNotFoundException(String message) { super(message); }
}

