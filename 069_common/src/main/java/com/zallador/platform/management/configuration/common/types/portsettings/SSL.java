/*
 * Binds the SSL XML element: an optional client-auth mode, keystore and truststore settings, and
 * any further unrecognised child elements. Because of field access, JAXB reads and writes the
 * fields directly, bypassing the accessors. The propOrder fixes the child order when writing, with
 * unknown extras last. Each keystore and truststore can be given inline as a definition, by alias,
 * or both. Nothing here makes those choices exclusive, so consumers must decide which takes
 * precedence.
 */
package com.zallador.platform.management.configuration.common.types.portsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3c.dom.Element;

//CHECKSTYLE:OFF
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "clientAuth", "keystoreDefinition", "keystoreAlias", "keyAlias", "truststoreDefinition", "truststoreAlias", "any" })
@XmlRootElement(name = "SSL")
public class SSL {

    // A null value means the ClientAuth element was absent; no default is substituted here.
    @XmlElement(name = "ClientAuth")
    protected ClientAuthType clientAuth;

    // The keystore described inline, as opposed to the alias reference below; either may be null.
    @XmlElement(name = "KeystoreDefinition")
    protected Keystore keystoreDefinition;

    // The adapter trims leading and trailing whitespace and collapses inner runs to single spaces
    // on read, so " ks  main " becomes "ks main". The schema type declares the value an NCName.
    @XmlElement(name = "KeystoreAlias")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String keystoreAlias;

    // Collapsed the same way as the keystore alias; names the key entry to use within the chosen
    // keystore.
    @XmlElement(name = "KeyAlias")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String keyAlias;

    // The inline truststore counterpart to keystoreDefinition; the alias below is the by-name
    // alternative.
    @XmlElement(name = "TruststoreDefinition")
    protected Truststore truststoreDefinition;

    @XmlElement(name = "TruststoreAlias")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String truststoreAlias;

    // Collects every child element not matched above as DOM Elements, so unknown content survives
    // a read-then-write round trip.
    @XmlAnyElement
    protected List<Element> any;

    public ClientAuthType getClientAuth() {
        return this.clientAuth;
    }

    public void setClientAuth(final ClientAuthType value) {
        this.clientAuth = value;
    }

    public Keystore getKeystoreDefinition() {
        return this.keystoreDefinition;
    }

    public void setKeystoreDefinition(final Keystore value) {
        this.keystoreDefinition = value;
    }

    public String getKeystoreAlias() {
        return this.keystoreAlias;
    }

    public void setKeystoreAlias(final String value) {
        this.keystoreAlias = value;
    }

    public String getKeyAlias() {
        return this.keyAlias;
    }

    public void setKeyAlias(final String value) {
        this.keyAlias = value;
    }

    public Truststore getTruststoreDefinition() {
        return this.truststoreDefinition;
    }

    public void setTruststoreDefinition(final Truststore value) {
        this.truststoreDefinition = value;
    }

    public String getTruststoreAlias() {
        return this.truststoreAlias;
    }

    public void setTruststoreAlias(final String value) {
        this.truststoreAlias = value;
    }

    // Lazily creates and returns the live list, so the lax-content elements are edited in place.
    public List<Element> getAny() {
        if (this.any == null) {
            this.any = new ArrayList<>();
        }
        return this.any;
    }

}
//CHECKSTYLE:ON
