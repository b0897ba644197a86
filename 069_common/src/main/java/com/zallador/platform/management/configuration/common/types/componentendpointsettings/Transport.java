package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * the definition of a component endpoint transport
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "protocol",
    "host",
    "port",
    "proxyAlias"
})
@XmlRootElement(name = "Transport")
public class Transport {

    // Children are written in propOrder: Protocol, Host, Port, ProxyAlias. Protocol and Host are
    // free strings with no validation here.
    @XmlElement(name = "Protocol")
    protected String protocol;
    @XmlElement(name = "Host")
    protected String host;
    // Port is an Integer, so an absent Port stays null rather than 0. No range check is made, so
    // any int value is accepted.
    @XmlElement(name = "Port")
    protected Integer port;
    @XmlElement(name = "ProxyAlias")
    protected String proxyAlias;
    // This is an XML attribute. Null means it was not given.
    @XmlAttribute(name = "type")
    protected TransportType type;

    /**
     * Gets the value of the protocol property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the host property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the port property.
     * 
     * @return possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value allowed object is
     *     {@link Integer }
     *     
     */
    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Gets the value of the proxyAlias property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getProxyAlias() {
        return proxyAlias;
    }

    /**
     * Sets the value of the proxyAlias property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setProxyAlias(String value) {
        this.proxyAlias = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is
     *     {@link TransportType }
     *     
     */
    public TransportType getType() {
        // A missing type attribute reads as MANUAL, but the field stays null, so nothing is
        // written. setType(null) brings back this default.
        if (type == null) {
            return TransportType.MANUAL;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is
     *     {@link TransportType }
     *     
     */
    public void setType(TransportType value) {
        this.type = value;
    }

}
