/*
 * JAXB binding for a realms element that holds a list of server entries, each with a name and a
 * URL. The getter creates the list lazily, so it never returns null.
 */
package com.zallador.platform.management.nirvana.zones;


import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The single realms of a zone.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "realms")
@XmlType(propOrder = {"server"})
public class ZoneRealms {

    private List<Server> server;

    public List<Server> getServer() {
        // Creating the list on first read lets unmarshalled beans without any server element, and
        // new beans, be filled by adding to the returned list, which is the field itself.
        if (server == null) {
            server = new java.util.ArrayList<>();
        }
        return server;
    }
    public void setServer(List<Server> server) { this.server = server; }

    /** A realm of the zone: its name and URL. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(propOrder = {"name", "url"})
    public static class Server {
        private String name;
        private String url;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
