/*
 * Holds one channel key as a JAXB bean with two fields, name and depth, mapped in that element
 * order, with equals and hashCode over both.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A publish key of a channel: the property name and the number of events kept per value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "channelKey")
@XmlType(propOrder = {"name", "depth"})
public class ChannelKeyPropertiesBean {

    private String name;
    // depth is a primitive, so it is 0 when its element is absent.
    private int depth;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDepth() { return depth; }
    public void setDepth(int depth) { this.depth = depth; }

    // Two keys are equal only when both are exactly this class and both name (compared
    // null-safely) and depth match.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ChannelKeyPropertiesBean other = (ChannelKeyPropertiesBean) obj;
        return Objects.equals(name, other.name)
            && Objects.equals(depth, other.depth);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, depth);
    }
}
