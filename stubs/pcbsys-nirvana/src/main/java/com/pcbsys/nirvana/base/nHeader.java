/* Stand-in for com.pcbsys.nirvana.base.nHeader of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the header of an event. */
package com.pcbsys.nirvana.base;

public class nHeader implements Cloneable {
    public static final String[] sMessageTypes = { "Message", "BytesMessage", "MapMessage", "ObjectMessage", "StreamMessage", "TextMessage" };

    public long myDeadEID;
    public byte[] myDeadEventChannel;
    public byte[] myJoinChannel;
    public long myJoinEID = -1;
    public byte[] myJoinPath;
    public byte[] myJoinRealm;
    public long mySubId;
    private long timestamp;
    private int messageType = -1;
    private byte[] pubHost, pubName, userId;

    @Override
    public Object clone() throws CloneNotSupportedException { return super.clone(); }

    public void setTimestamp(long t) { timestamp = t; }
    public long getTimestamp() { return timestamp; }
    public int getMessageType() { return messageType; }
    public byte[] getPubHost() { return pubHost; }
    public byte[] getPubName() { return pubName; }
    public int getRedeliveredCount() { return 0; }
    public byte[] getApplicationId() { return null; }
    public byte[] getCorrelationId() { return null; }
    public int getDeliveryMode() { return 2; }
    public byte[] getDestination() { return null; }
    public long getExpiration() { return 0; }
    public byte[] getMessageId() { return null; }
    public byte getPriority() { return 4; }
    public byte[] getReplyToName() { return null; }
    public byte getReplyType() { return 0; }
    public byte[] getSubHost() { return null; }
    public long getSubId() { return mySubId; }
    public byte[] getSubName() { return null; }
    public byte[] getType() { return null; }
    public byte[] getUserId() { return userId; }
    public boolean isAllowedMerge() { return false; }
}
