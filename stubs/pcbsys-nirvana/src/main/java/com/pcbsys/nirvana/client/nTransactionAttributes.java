/* Stand-in for com.pcbsys.nirvana.client.nTransactionAttributes of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the channel a transaction publishes to. */
package com.pcbsys.nirvana.client;

public class nTransactionAttributes {
    final nAbstractChannel channel;

    public nTransactionAttributes(nAbstractChannel channel) { this.channel = channel; }
}
