/*
 * JAXB binding for a clusters element that holds a list of server entries, each with a name, a URL
 * and a cluster name in that element order. Field access means JAXB reads and writes the fields
 * directly. The list getter creates an empty list on first use, so callers can add servers without
 * a null check.
 */
package com.zallador.platform.management.nirvana.zones;


import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The clusters of a zone, as their member servers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clusters")
@XmlType(propOrder = {"server"})
public class ZoneClusters {

    private List<Server> server;

    public List<Server> getServer() {
        // A bean built without setServer, or after setServer(null), still returns a live list. The
        // list returned is the field itself, so adding to it changes the bean.
        if (server == null) {
            server = new java.util.ArrayList<>();
        }
        return server;
    }
    public void setServer(List<Server> server) { this.server = server; }

    /** A cluster member of the zone: its name, URL and cluster name. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "clusterServer", propOrder = {"name", "url", "clusterName"})
    public static class Server {
        // These are bound in the order name, url, clusterName, as the type's propOrder fixes it.
        private String name;
        private String url;
        private String clusterName;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getClusterName() { return clusterName; }
        public void setClusterName(String clusterName) { this.clusterName = clusterName; }
    }
}
