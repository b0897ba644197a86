/* Stand-in for com.pcbsys.nirvana.client.nReconnectHandler of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the callbacks of a session on disconnection. */
package com.pcbsys.nirvana.client;

public interface nReconnectHandler {
    void disconnected(nSession session);

    void reconnected(nSession session);

    boolean tryAgain(nSession session);
}
