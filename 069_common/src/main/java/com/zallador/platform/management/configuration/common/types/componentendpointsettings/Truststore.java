/*
 * Binds a Truststore element with child elements Description, Location, Type and Password, written
 * in that order, and an optional alias attribute. Every value is a string stored as given. Unlike
 * Keystore, it holds no key list and no HSMBased flag.
 */
package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trust store: its file location, type and password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Truststore", propOrder = {
    "description",
    "location",
    "type",
    "password"
})
@XmlRootElement(name = "Truststore")
public class Truststore {

    @XmlElement(name = "Description")
    protected String description;
    // Marked required in the mapping, yet the setter accepts null and nothing here enforces it.
    @XmlElement(name = "Location", required = true)
    protected String location;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Password")
    protected String password;
    // Written as an attribute rather than a child element, so propOrder does not list it.
    @XmlAttribute(name = "alias")
    protected String alias;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

}
