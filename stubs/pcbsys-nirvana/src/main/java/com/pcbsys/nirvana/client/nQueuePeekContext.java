/* Stand-in for com.pcbsys.nirvana.client.nQueuePeekContext of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the position and window of a queue peek. */
package com.pcbsys.nirvana.client;

public class nQueuePeekContext {
    final int window;
    final String selector;
    long lastEid = -1;
    boolean more = true;

    nQueuePeekContext(int window, String selector) {
        this.window = window;
        this.selector = selector;
    }

    public boolean hasMore() { return more; }
}
