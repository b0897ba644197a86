/* Stand-in for com.pcbsys.nirvana.client.nQueue of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a queue: readers that peek at its events. */
package com.pcbsys.nirvana.client;

public class nQueue extends nAbstractChannel {
    nQueue(nSession session, RealmStore.Store store) { super(session, store); }

    public nChannelAttributes getQueueAttributes() { return store.attributes; }

    public nQueueReader createReader(nQueueReaderContext context) { return new nQueueReader(store); }

    public static void destroyReader(nQueueReader reader) throws nBaseClientException {}
}
