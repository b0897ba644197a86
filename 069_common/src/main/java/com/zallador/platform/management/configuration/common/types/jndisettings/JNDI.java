/*
 * Binds one JNDI element under JAXB field access: an optional Description and a required Provider
 * as child elements, in that order, plus a required alias attribute.
 */
package com.zallador.platform.management.configuration.common.types.jndisettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One JNDI alias and its provider.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "provider"
})
@XmlRootElement(name = "JNDI")
public class JNDI {

    @XmlElement(name = "Description")
    protected String description;
    // required only shapes the schema. Nothing here enforces it, so setProvider accepts null and
    // getProvider returns null until a provider is set.
    @XmlElement(name = "Provider", required = true)
    protected Provider provider;
    // The alias is an attribute, not a child element, so propOrder does not list it.
    @XmlAttribute(name = "alias", required = true)
    protected String alias;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider value) {
        this.provider = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

}
