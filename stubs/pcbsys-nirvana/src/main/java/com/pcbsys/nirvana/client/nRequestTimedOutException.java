/* Stand-in for com.pcbsys.nirvana.client.nRequestTimedOutException of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an error of the realm API. */
package com.pcbsys.nirvana.client;


public class nRequestTimedOutException extends nBaseClientException {
    public nRequestTimedOutException(String message) { super(message); }
}

