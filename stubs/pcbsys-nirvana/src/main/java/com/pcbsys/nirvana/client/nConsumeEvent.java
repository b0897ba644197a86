/* Stand-in for com.pcbsys.nirvana.client.nConsumeEvent of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an event of a channel or queue. */
package com.pcbsys.nirvana.client;

import com.pcbsys.nirvana.base.nHeader;

public class nConsumeEvent implements Cloneable {
    long eid = -1;
    private String tag;
    private byte[] data;
    private nEventProperties properties;
    private long ttl;
    private boolean persistent, isTransient;
    private nHeader header = new nHeader();
    protected final nEventAttributes attributes = new nEventAttributes();

    public nConsumeEvent(String tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public long getEventID() { return eid; }
    public String getEventTag() { return tag; }
    public byte[] getEventData() { return data; }
    public void setEventData(byte[] data) { this.data = data; }
    public int getEventDataSize() { return data == null ? 0 : data.length; }
    public nEventProperties getProperties() { return properties; }
    public void setProperties(nEventProperties properties) { this.properties = properties; }
    public long getTTL() { return ttl; }
    public void setTTL(long ttl) { this.ttl = ttl; }
    public boolean isPersistant() { return persistent; }
    public void setPersistant(boolean b) { persistent = b; }
    public boolean isTransient() { return isTransient; }
    public void setTransient(boolean b) { isTransient = b; }
    public nHeader getHeader() { return header; }
    public nEventAttributes getAttributes() { return attributes; }

    /** The copy the realm stores: an event published several times is stored once per publish. */
    nConsumeEvent stored() {
        try {
            nConsumeEvent copy = (nConsumeEvent) super.clone();
            copy.header = (nHeader) header.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The attributes of an event: the type of a protocol buffer event. */
    public static class nEventAttributes {
        byte[] type;

        public byte[] getType() { return type; }
    }
}
