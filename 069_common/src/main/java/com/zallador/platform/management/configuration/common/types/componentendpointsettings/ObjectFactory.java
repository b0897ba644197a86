package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in this package.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Description_QNAME = new QName("", "Description");
    private final static QName _Port_QNAME = new QName("", "Port");
    private final static QName _Protocol_QNAME = new QName("", "Protocol");
    private final static QName _Password_QNAME = new QName("", "Password");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Endpoint }
     */
    public Endpoint createEndpoint() {
        // When a JAXBContext is built from this package, JAXB finds the bound classes through
        // these create methods.
        return new Endpoint();
    }

    /**
     * Create an instance of {@link Transport }
     */
    public Transport createTransport() {
        return new Transport();
    }

    /**
     * Create an instance of {@link Auth }
     */
    public Auth createAuth() {
        return new Auth();
    }

    /**
     * Create an instance of {@link Keystore }
     */
    public Keystore createKeystore() {
        return new Keystore();
    }

    /**
     * Create an instance of {@link Encryption }
     */
    public Encryption createEncryption() {
        return new Encryption();
    }

    /**
     * Create an instance of {@link Truststore }
     */
    public Truststore createTruststore() {
        return new Truststore();
    }

    /**
     * Create an instance of {@link ExtendedProperties }
     */
    public ExtendedProperties createExtendedProperties() {
        return new ExtendedProperties();
    }

    /**
     * Create an instance of {@link Property }
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link KeystoreTruststoreSettings }
     */
    public KeystoreTruststoreSettings createKeystoreTruststoreSettings() {
        return new KeystoreTruststoreSettings();
    }

    /**
     * Create an instance of {@link Key }
     */
    public Key createKey() {
        // Key is not a root element, so this method only supplies the nested type.
        return new Key();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value) {
        // A null scope makes this a global element declaration. A JAXBElement built here marshals
        // as a top-level Description element.
        return new JAXBElement<>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "Port")
    public JAXBElement<Integer> createPort(Integer value) {
        // The value is an Integer, so a Port element can be wrapped on its own, outside Transport.
        return new JAXBElement<>(_Port_QNAME, Integer.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "Protocol")
    public JAXBElement<String> createProtocol(String value) {
        return new JAXBElement<>(_Protocol_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value) {
        return new JAXBElement<>(_Password_QNAME, String.class, null, value);
    }

}
