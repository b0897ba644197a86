package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * the definition of a component endpoint encryption
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "truststoreDefinition",
    "truststoreAlias"
})
@XmlRootElement(name = "Encryption")
public class Encryption {

    // Both children are optional and neither getter gives a default, so callers must handle null
    // for each one. They are marshalled in propOrder: definition first, then alias.
    @XmlElement(name = "TruststoreDefinition")
    protected Truststore truststoreDefinition;
    // The alias is kept as a plain string. This class does not check it against the truststore
    // definition.
    @XmlElement(name = "TruststoreAlias")
    protected String truststoreAlias;

    /**
     * Gets the value of the truststoreDefinition property.
     * 
     * @return possible object is
     *     {@link Truststore }
     *     
     */
    public Truststore getTruststoreDefinition() {
        return truststoreDefinition;
    }

    /**
     * Sets the value of the truststoreDefinition property.
     * 
     * @param value allowed object is
     *     {@link Truststore }
     *     
     */
    public void setTruststoreDefinition(Truststore value) {
        this.truststoreDefinition = value;
    }

    /**
     * Gets the value of the truststoreAlias property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getTruststoreAlias() {
        return truststoreAlias;
    }

    /**
     * Sets the value of the truststoreAlias property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setTruststoreAlias(String value) {
        this.truststoreAlias = value;
    }

}
