/*
 * Holds one JNDI connection factory entry as a JAXB bean of four string fields mapped in the
 * propOrder sequence, with equals and hashCode over all four.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A JMS connection factory of the realm's JNDI namespace: its name, type, realm URL and durable type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "connectionFactory")
@XmlType(propOrder = {"name", "type", "url", "durableType"})
public class JNDIConnectionFactoryBean {

    // All four fields are strings and may be null. Objects.equals and Objects.hash accept nulls,
    // so two entries with the same null fields are equal and hash alike.
    private String name;
    private String type;
    private String url;
    private String durableType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDurableType() { return durableType; }
    public void setDurableType(String durableType) { this.durableType = durableType; }

    // The getClass() comparison means a subclass instance never equals this class, and the four
    // fields are then compared null-safely.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        JNDIConnectionFactoryBean other = (JNDIConnectionFactoryBean) obj;
        return Objects.equals(name, other.name)
            && Objects.equals(type, other.type)
            && Objects.equals(url, other.url)
            && Objects.equals(durableType, other.durableType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, url, durableType);
    }
}
