/* Stand-in for com.pcbsys.nirvana.client.nEventListener of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the receiver of the events of a channel subscription. */
package com.pcbsys.nirvana.client;

public interface nEventListener {
    void go(nConsumeEvent event);
}
