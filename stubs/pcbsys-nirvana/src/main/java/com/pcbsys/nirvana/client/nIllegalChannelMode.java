/* Stand-in for com.pcbsys.nirvana.client.nIllegalChannelMode of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nIllegalChannelMode extends nBaseClientException {
    public nIllegalChannelMode(String message) { super(message); }
}

