/* Stand-in for com.pcbsys.nirvana.client.nDurableViewer of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a read-only walk over the events waiting for a durable. */
package com.pcbsys.nirvana.client;

import java.util.Iterator;
import java.util.List;

public class nDurableViewer {
    private final Iterator<nConsumeEvent> it;

    nDurableViewer(List<nConsumeEvent> events) { it = events.iterator(); }

    /** The next event, or null at the end. */
    public nConsumeEvent next() { return it.hasNext() ? it.next() : null; }

    public void close() {}
}
