/*
 * Holds one channel's settings as a JAXB bean that maps its fields, not its getters, to XML
 * elements in the propOrder sequence. It compares by value over all twelve fields. equals and
 * hashCode use the same fields, and the nested storage, ACL, join and key beans take part through
 * their own equals and hashCode.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A channel of a realm as the UM-CHANNELS configuration shows it: its attributes, storage properties, ACL, joins and publish keys.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channel")
@XmlType(propOrder = {"name", "type", "engine", "ttl", "capacity", "deadEventStore", "protoBufDescriptor", "clusterWide", "storageProperties", "channelACLs", "channelJoins", "channelKeys"})
public class ChannelBean {

    // Each field maps to an element named after it. JAXB rejects a propOrder that leaves out a
    // mapped field, so a new field must be added to propOrder as well as to equals and hashCode.
    private String name;
    private String type;
    private String engine;
    // Primitive fields such as ttl, capacity and clusterWide stay 0 or false when their element is
    // absent, so an absent value cannot be told apart from an explicit zero.
    private long ttl;
    private int capacity;
    private String deadEventStore;
    private String protoBufDescriptor;
    private boolean clusterWide;
    // Nested beans are null when their element is missing, and equals and hashCode treat two nulls
    // as equal.
    private StoragePropertiesBean storageProperties;
    private ChannelACLsBean channelACLs;
    private ChannelJoinsBean channelJoins;
    private ChannelKeysBean channelKeys;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getEngine() { return engine; }
    public void setEngine(String engine) { this.engine = engine; }
    public long getTtl() { return ttl; }
    public void setTtl(long ttl) { this.ttl = ttl; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
    public String getDeadEventStore() { return deadEventStore; }
    public void setDeadEventStore(String deadEventStore) { this.deadEventStore = deadEventStore; }
    public String getProtoBufDescriptor() { return protoBufDescriptor; }
    public void setProtoBufDescriptor(String protoBufDescriptor) { this.protoBufDescriptor = protoBufDescriptor; }
    // The getter is named get rather than is; with field access, the name has no effect on the XML
    // mapping.
    public boolean getClusterWide() { return clusterWide; }
    public void setClusterWide(boolean clusterWide) { this.clusterWide = clusterWide; }
    public StoragePropertiesBean getStorageProperties() { return storageProperties; }
    public void setStorageProperties(StoragePropertiesBean storageProperties) { this.storageProperties = storageProperties; }
    public ChannelACLsBean getChannelACLs() { return channelACLs; }
    public void setChannelACLs(ChannelACLsBean channelACLs) { this.channelACLs = channelACLs; }
    public ChannelJoinsBean getChannelJoins() { return channelJoins; }
    public void setChannelJoins(ChannelJoinsBean channelJoins) { this.channelJoins = channelJoins; }
    public ChannelKeysBean getChannelKeys() { return channelKeys; }
    public void setChannelKeys(ChannelKeysBean channelKeys) { this.channelKeys = channelKeys; }

    // Uses getClass() rather than instanceof, so a subclass instance never equals a ChannelBean.
    // Primitives are boxed for Objects.equals and compared by value, so for example two ttl values
    // of 60 are equal.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChannelBean other = (ChannelBean) obj;
        return Objects.equals(name, other.name)
            && Objects.equals(type, other.type)
            && Objects.equals(engine, other.engine)
            && Objects.equals(ttl, other.ttl)
            && Objects.equals(capacity, other.capacity)
            && Objects.equals(deadEventStore, other.deadEventStore)
            && Objects.equals(protoBufDescriptor, other.protoBufDescriptor)
            && Objects.equals(clusterWide, other.clusterWide)
            && Objects.equals(storageProperties, other.storageProperties)
            && Objects.equals(channelACLs, other.channelACLs)
            && Objects.equals(channelJoins, other.channelJoins)
            && Objects.equals(channelKeys, other.channelKeys);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes ttl, capacity and clusterWide and combines all twelve fields in
        // declaration order, the same fields equals compares, so equal beans give equal hashes.
        return Objects.hash(name, type, engine, ttl, capacity, deadEventStore, protoBufDescriptor, clusterWide, storageProperties, channelACLs, channelJoins, channelKeys);
    }
}
