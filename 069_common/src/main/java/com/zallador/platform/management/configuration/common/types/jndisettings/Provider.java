/*
 * Binds a JNDI provider as the named complex type that JNDI uses. It writes five optional child
 * elements in propOrder sequence, plus a type attribute read as a ProvideType. Each accessor reads
 * or writes one field with no checks, so any field may be null.
 */
package com.zallador.platform.management.configuration.common.types.jndisettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A JNDI provider: its URL, initial context factory and credentials.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Provider", propOrder = {
    "url",
    "initialContextFactory",
    "user",
    "password",
    "extendedProperties"
})
public class Provider {

    // The element name is URL in upper case, which is why the accessors are getURL and setURL.
    @XmlElement(name = "URL")
    protected String url;
    @XmlElement(name = "InitialContextFactory")
    protected String initialContextFactory;
    @XmlElement(name = "User")
    protected String user;
    @XmlElement(name = "Password")
    protected String password;
    // Extended settings nest as an ExtendedProperties element, whose Property list holds free
    // name/value pairs.
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // type maps through ProvideType by constant name. When the attribute is absent, the field
    // stays null and getType returns null.
    @XmlAttribute(name = "type")
    protected ProvideType type;

    public String getURL() {
        return url;
    }

    public void setURL(String value) {
        this.url = value;
    }

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String value) {
        this.initialContextFactory = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
    }

    public ProvideType getType() {
        return type;
    }

    public void setType(ProvideType value) {
        this.type = value;
    }

}
