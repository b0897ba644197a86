/* Stand-in for com.pcbsys.nirvana.client.nTransactionFactory of the messaging realm server's client library (com.pcbsys.*, not served anywhere): makes transactions. */
package com.pcbsys.nirvana.client;

public class nTransactionFactory {
    public static nTransaction create(nTransactionAttributes attributes) { return new nTransaction(attributes.channel); }
}
