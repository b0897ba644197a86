/*
 * Holds one queue's settings as a JAXB bean whose ten fields map to elements in the propOrder
 * sequence, with value equality over all ten. Unlike ChannelBean, it has no engine or keys field,
 * its ACL field is a QueueACLsBean, and its joins reuse ChannelJoinsBean.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A queue of a realm as the UM-QUEUES configuration shows it: its attributes, storage properties, ACL and joins.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "queue")
@XmlType(propOrder = {"name", "type", "ttl", "capacity", "deadEventStore", "protoBufDescriptor", "clusterWide", "storageProperties", "queueACLs", "joins"})
public class QueueBean {

    // Element names follow field names under field access. JAXB requires propOrder to list each
    // mapped field, so any change here must also be made in propOrder, equals and hashCode.
    private String name;
    private String type;
    // ttl, capacity and clusterWide are primitives, so they are 0 or false when their element is
    // absent.
    private long ttl;
    private int capacity;
    private String deadEventStore;
    private String protoBufDescriptor;
    private boolean clusterWide;
    private StoragePropertiesBean storageProperties;
    private QueueACLsBean queueACLs;
    // This field is named joins, not channelJoins as in ChannelBean, so its XML element is joins
    // even though its type is the same.
    private ChannelJoinsBean joins;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getTtl() { return ttl; }
    public void setTtl(long ttl) { this.ttl = ttl; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
    public String getDeadEventStore() { return deadEventStore; }
    public void setDeadEventStore(String deadEventStore) { this.deadEventStore = deadEventStore; }
    public String getProtoBufDescriptor() { return protoBufDescriptor; }
    public void setProtoBufDescriptor(String protoBufDescriptor) { this.protoBufDescriptor = protoBufDescriptor; }
    public boolean getClusterWide() { return clusterWide; }
    public void setClusterWide(boolean clusterWide) { this.clusterWide = clusterWide; }
    public StoragePropertiesBean getStorageProperties() { return storageProperties; }
    public void setStorageProperties(StoragePropertiesBean storageProperties) { this.storageProperties = storageProperties; }
    public QueueACLsBean getQueueACLs() { return queueACLs; }
    public void setQueueACLs(QueueACLsBean queueACLs) { this.queueACLs = queueACLs; }
    public ChannelJoinsBean getJoins() { return joins; }
    public void setJoins(ChannelJoinsBean joins) { this.joins = joins; }

    // Uses getClass() rather than instanceof, so subclasses are never equal to this class. Nested
    // beans are compared through their own equals, and two nulls count as equal.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        QueueBean other = (QueueBean) obj;
        return Objects.equals(name, other.name)
            && Objects.equals(type, other.type)
            && Objects.equals(ttl, other.ttl)
            && Objects.equals(capacity, other.capacity)
            && Objects.equals(deadEventStore, other.deadEventStore)
            && Objects.equals(protoBufDescriptor, other.protoBufDescriptor)
            && Objects.equals(clusterWide, other.clusterWide)
            && Objects.equals(storageProperties, other.storageProperties)
            && Objects.equals(queueACLs, other.queueACLs)
            && Objects.equals(joins, other.joins);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, boxing the primitives, so equal queues
        // give equal hashes.
        return Objects.hash(name, type, ttl, capacity, deadEventStore, protoBufDescriptor, clusterWide, storageProperties, queueACLs, joins);
    }
}
