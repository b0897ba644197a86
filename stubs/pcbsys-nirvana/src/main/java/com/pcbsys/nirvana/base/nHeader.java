/* Stand-in for com.pcbsys.nirvana.base.nHeader of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the header of an event. */
package com.pcbsys.nirvana.base;

public class nHeader {
    public static final String[] sMessageTypes = { "Message", "BytesMessage", "MapMessage", "ObjectMessage", "StreamMessage", "TextMessage" };

    public long myDeadEID;
    public String myDeadEventChannel;
    public String myJoinChannel;
    public long myJoinEID = -1;
    public String myJoinPath;
    public String myJoinRealm;
    public String mySubId;
    private long timestamp;
    private int messageType = -1;
    private String pubHost, pubName, userId;

    public void setTimestamp(long t) { timestamp = t; }
    public long getTimestamp() { return timestamp; }
    public int getMessageType() { return messageType; }
    public String getPubHost() { return pubHost; }
    public String getPubName() { return pubName; }
    public int getRedeliveredCount() { return 0; }
    public String getApplicationId() { return null; }
    public String getCorrelationId() { return null; }
    public int getDeliveryMode() { return 2; }
    public String getDestination() { return null; }
    public long getExpiration() { return 0; }
    public String getMessageId() { return null; }
    public int getPriority() { return 4; }
    public String getReplyToName() { return null; }
    public int getReplyType() { return 0; }
    public String getSubHost() { return null; }
    public String getSubId() { return mySubId; }
    public String getSubName() { return null; }
    public String getType() { return null; }
    public String getUserId() { return userId; }
    public boolean isAllowedMerge() { return false; }
}
