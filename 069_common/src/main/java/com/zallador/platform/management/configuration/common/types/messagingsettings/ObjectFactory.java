package com.zallador.platform.management.configuration.common.types.messagingsettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface 
 * generated in the com.zallador.platform.management.configuration.common.types.messagingsettings package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation 
 * for XML content. The Java representation of XML content can consist of schema derived interfaces 
 * and classes representing the binding of schema type definitions, element declarations and model 
 * groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI makes the Description element unqualified, matching the {}
     * references in the schema fragments.
     */
    private final static QName _Description_QNAME = new QName("", "Description");
    /**
     * This QName names the global Password element, using the same empty namespace.
     */
    private final static QName _Password_QNAME = new QName("", "Password");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.messagingsettings
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MessagingSettings }
     * 
     */
    public MessagingSettings createMessagingSettings() {
        // Returns a bare instance with no fields set. The required Messaging must be created and
        // set separately.
        return new MessagingSettings();
    }

    /**
     * Create an instance of {@link MessagingSettings.Messaging }
     * 
     */
    public MessagingSettings.Messaging createMessagingSettingsMessaging() {
        // The new instance has Provider and alias null and the ExtendedProperties list not yet
        // created.
        return new MessagingSettings.Messaging();
    }

    /**
     * Create an instance of {@link MessagingSettings.Messaging.Provider }
     * 
     */
    public MessagingSettings.Messaging.Provider createMessagingSettingsMessagingProvider() {
        return new MessagingSettings.Messaging.Provider();
    }

    /**
     * Create an instance of {@link KeystoreTruststoreSettings }
     * 
     */
    public KeystoreTruststoreSettings createKeystoreTruststoreSettings() {
        return new KeystoreTruststoreSettings();
    }

    /**
     * Create an instance of {@link Keystore }
     * 
     */
    public Keystore createKeystore() {
        return new Keystore();
    }

    /**
     * Create an instance of {@link Truststore }
     * 
     */
    public Truststore createTruststore() {
        return new Truststore();
    }

    /**
     * Create an instance of {@link ExtendedProperties }
     * 
     */
    public ExtendedProperties createExtendedProperties() {
        return new ExtendedProperties();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link Key }
     * 
     */
    public Key createKey() {
        return new Key();
    }

    /**
     * Create an instance of {@link MessagingSettings.Messaging.Provider.Auth }
     * 
     */
    public MessagingSettings.Messaging.Provider.Auth createMessagingSettingsMessagingProviderAuth() {
        return new MessagingSettings.Messaging.Provider.Auth();
    }

    /**
     * Create an instance of {@link MessagingSettings.Messaging.Provider.Encryption }
     * 
     */
    public MessagingSettings.Messaging.Provider.Encryption createMessagingSettingsMessagingProviderEncryption() {
        return new MessagingSettings.Messaging.Provider.Encryption();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value) {
        // Wraps a value as a top-level Description element. The null scope marks it as a global
        // declaration rather than one local to a type.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value) {
        // Works like createDescription but tags the value as Password. The string is written as
        // given.
        return new JAXBElement<String>(_Password_QNAME, String.class, null, value);
    }

}
