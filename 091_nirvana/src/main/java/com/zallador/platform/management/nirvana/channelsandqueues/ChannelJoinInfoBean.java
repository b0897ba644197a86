/*
 * Holds one channel join as a JAXB bean whose nine fields map to elements in the propOrder
 * sequence. It has value equality and a hash over the same nine fields.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A join of a channel: the remote node, its realm and URL, the filter, hop count, purge and archival flags, direction and last event id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channelJoin")
@XmlType(propOrder = {"remoteNode", "filter", "hopCount", "allowPurge", "archival", "type", "parent", "parentUrl", "eventID"})
public class ChannelJoinInfoBean {

    // propOrder must name every one of these fields, so adding, renaming or removing one means
    // changing propOrder, equals and hashCode together.
    private String remoteNode;
    private String filter;
    // hopCount, allowPurge, archival and eventID are primitives, so they are 0 or false when their
    // element is absent.
    private int hopCount;
    private boolean allowPurge;
    private boolean archival;
    private String type;
    private String parent;
    private String parentUrl;
    private long eventID;

    public String getRemoteNode() { return remoteNode; }
    public void setRemoteNode(String remoteNode) { this.remoteNode = remoteNode; }
    public String getFilter() { return filter; }
    public void setFilter(String filter) { this.filter = filter; }
    public int getHopCount() { return hopCount; }
    public void setHopCount(int hopCount) { this.hopCount = hopCount; }
    // The boolean getters are named get rather than is; under field access this does not change
    // the XML.
    public boolean getAllowPurge() { return allowPurge; }
    public void setAllowPurge(boolean allowPurge) { this.allowPurge = allowPurge; }
    public boolean getArchival() { return archival; }
    public void setArchival(boolean archival) { this.archival = archival; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public String getParentUrl() { return parentUrl; }
    public void setParentUrl(String parentUrl) { this.parentUrl = parentUrl; }
    public long getEventID() { return eventID; }
    public void setEventID(long eventID) { this.eventID = eventID; }

    // Checks for the same class with getClass() and then compares field by field with
    // Objects.equals, which treats two null strings as equal and compares boxed primitives by
    // value.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChannelJoinInfoBean other = (ChannelJoinInfoBean) obj;
        return Objects.equals(remoteNode, other.remoteNode)
            && Objects.equals(filter, other.filter)
            && Objects.equals(hopCount, other.hopCount)
            && Objects.equals(allowPurge, other.allowPurge)
            && Objects.equals(archival, other.archival)
            && Objects.equals(type, other.type)
            && Objects.equals(parent, other.parent)
            && Objects.equals(parentUrl, other.parentUrl)
            && Objects.equals(eventID, other.eventID);
    }

    @Override
    public int hashCode() {
        // Combines the nine fields in declaration order, and equal beans get equal hashes because
        // equals compares exactly these fields.
        return Objects.hash(remoteNode, filter, hopCount, allowPurge, archival, type, parent, parentUrl, eventID);
    }
}
