/*
 * Binds a Proxy element: eight child elements in the propOrder sequence, ending with a nested
 * ExtendedProperties block from this package, plus alias and enabled attributes. Fields are bound
 * directly, so the accessors only read and write them and apply no defaults, parsing or checks.
 * Required marks on Protocol, Host, Port and alias reach only a generated schema, so any of them
 * may be null after plain unmarshalling.
 */
package com.zallador.platform.management.configuration.common.types.proxyserversettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A proxy server alias: protocol, host, port, optional credentials and the hosts reached without it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "protocol",
    "host",
    "port",
    "username",
    "password",
    "nonProxyHosts",
    "extendedProperties"
})
@XmlRootElement(name = "Proxy")
public class Proxy {

    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Protocol", required = true)
    protected String protocol;
    @XmlElement(name = "Host", required = true)
    protected String host;
    // An Integer wrapper, so a missing Port stays null rather than 0; unboxing it unchecked throws
    // NullPointerException.
    @XmlElement(name = "Port", required = true)
    protected Integer port;
    @XmlElement(name = "Username")
    protected String username;
    @XmlElement(name = "Password")
    protected String password;
    // Kept as one raw string; nothing in this class splits it into separate hosts.
    @XmlElement(name = "NonProxyHosts")
    protected String nonProxyHosts;
    // A single nested object, not a list. Its getter does not create it, unlike the list getters
    // elsewhere in these types, so it is null when the element is absent.
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // The only required attribute, but without schema validation a missing alias still unmarshals
    // as null.
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    // A Boolean wrapper, so an absent attribute stays distinct from an explicit false.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String value) {
        this.protocol = value;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public Integer getPort() {
        return port;
    }

    // Accepts null, and a null port is left out of the Port element when marshalled.
    public void setPort(Integer value) {
        this.port = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getNonProxyHosts() {
        return nonProxyHosts;
    }

    public void setNonProxyHosts(String value) {
        this.nonProxyHosts = value;
    }

    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    // Returns null when the enabled attribute is absent. This class supplies no default, so
    // callers decide what a missing flag means and must not unbox it unchecked.
    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

}
