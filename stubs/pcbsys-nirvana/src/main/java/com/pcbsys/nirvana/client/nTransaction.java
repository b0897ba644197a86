/* Stand-in for com.pcbsys.nirvana.client.nTransaction of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a publish of several events committed together. */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class nTransaction {
    private final nAbstractChannel channel;
    private final List<nConsumeEvent> pending = new ArrayList<>();

    nTransaction(nAbstractChannel channel) { this.channel = channel; }

    public void publish(nConsumeEvent event) { pending.add(event); }

    public void publish(Vector<nConsumeEvent> events) { pending.addAll(events); }

    public void commit() throws nBaseClientException {
        synchronized (channel.store) {
            for (nConsumeEvent e : pending) {
                channel.store.publish(e);
            }
        }
        pending.clear();
    }
}
