/* Stand-in for com.pcbsys.nirvana.client.nChannelPublishKeys of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a publish key of a channel (the property events are grouped by and the depth kept per value). */
package com.pcbsys.nirvana.client;

public class nChannelPublishKeys {
    private final String name;
    private final int depth;

    public nChannelPublishKeys(String name, int depth) {
        this.name = name;
        this.depth = depth;
    }

    public String getName() { return name; }
    public int getDepth() { return depth; }
}
