/* Stand-in for com.pcbsys.nirvana.client.nDurableAttributes of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the kinds of durable subscription. */
package com.pcbsys.nirvana.client;

public class nDurableAttributes {
    public enum nDurableType { Named, Shared, Serial, Priority, SharedQueued }
}
