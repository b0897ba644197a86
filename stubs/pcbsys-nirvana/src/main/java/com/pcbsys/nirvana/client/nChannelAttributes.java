/* Stand-in for com.pcbsys.nirvana.client.nChannelAttributes of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the attributes of a channel or queue. */
package com.pcbsys.nirvana.client;

/**
 * Holds channel or queue settings in plain fields, with type 2 unless set; the four-argument
 * constructor rejects a null or empty name and a negative capacity or TTL. copyAs hands the
 * properties to nStoreProperties.copy on a fresh object but shares the publish-key and descriptor
 * arrays and the dead-event handler.
 */
public class nChannelAttributes {
    private String name;
    private int type = 2;
    private int maxEvents;
    private long ttl;
    private boolean clusterWide, jmsEngine, mergeEngine;
    private nAbstractChannel deadEventHandler;
    private final nStoreProperties properties = new nStoreProperties();
    private nChannelPublishKeys[] publishKeys;
    private String[] protobufDescriptorNames;
    private byte[][] protobufDescriptorSets;

    public nChannelAttributes() {}

    public nChannelAttributes(String name) { this.name = name; }

    public nChannelAttributes(String name, int capacity, long ttl, int type) throws nIllegalArgumentException {
        if (name == null || name.isEmpty() || capacity < 0 || ttl < 0) {
            throw new nIllegalArgumentException("Invalid channel attributes for " + name);
        }
        this.name = name;
        this.maxEvents = capacity;
        this.ttl = ttl;
        this.type = type;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getMaxEvents() { return maxEvents; }
    public void setMaxEvents(int maxEvents) { this.maxEvents = maxEvents; }
    public long getTTL() { return ttl; }
    public boolean isClusterWide() { return clusterWide; }
    public void setClusterWide(boolean b) { clusterWide = b; }
    public boolean isJMSEngine() { return jmsEngine; }
    public void useJMSEngine(boolean b) { jmsEngine = b; }
    public boolean isMergeEngine() { return mergeEngine; }
    public void useMergeEngine(boolean b) { mergeEngine = b; }
    public void setDeadEventHandler(nAbstractChannel channel) { deadEventHandler = channel; }
    public nAbstractChannel getDeadEventHandler() { return deadEventHandler; }
    public nStoreProperties getProperties() { return properties; }
    public nChannelPublishKeys[] getPublishKeys() { return publishKeys; }
    public void setPublishKeys(nChannelPublishKeys[] keys) { publishKeys = keys; }
    public String[] getProtobufDescriptorNames() throws nIllegalArgumentException { return protobufDescriptorNames; }
    public void setProtobufDescriptorNames(String[] names) { protobufDescriptorNames = names; }
    public byte[][] getProtobufDescriptorSets() throws nIllegalArgumentException { return protobufDescriptorSets; }
    public void setProtobufDescriptorSets(byte[][] sets) { protobufDescriptorSets = sets; }

    /** A copy under another name, used when a store is copied. */
    public nChannelAttributes copyAs(String newName) {
        nChannelAttributes c = new nChannelAttributes(newName);
        c.type = type; c.maxEvents = maxEvents; c.ttl = ttl; c.clusterWide = clusterWide; c.jmsEngine = jmsEngine; c.mergeEngine = mergeEngine;
        c.deadEventHandler = deadEventHandler; c.properties.copy(properties); c.publishKeys = publishKeys;
        c.protobufDescriptorNames = protobufDescriptorNames; c.protobufDescriptorSets = protobufDescriptorSets;
        return c;
    }
}
