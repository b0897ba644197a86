package com.zallador.platform.management.configuration.common.types.jmssettings;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * com.zallador.platform.management.configuration.common.types.jmssettings package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in
 * this class.
 *
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * All names use the empty namespace, so these elements are unqualified. Each local name must
     * match the name in the field annotations, or the declared element and the field will not pair
     * up.
     */
    private final static QName _TransactionType_QNAME = new QName("", "TransactionType");
    private final static QName _TruststoreDefinition_QNAME = new QName("", "TruststoreDefinition");
    private final static QName _Description_QNAME = new QName("", "Description");
    private final static QName _User_QNAME = new QName("", "User");
    private final static QName _MaxRetryAttempts_QNAME = new QName("", "MaxRetryAttempts");
    private final static QName _JNDIAlias_QNAME = new QName("", "JNDIAlias");
    private final static QName _Enabled_QNAME = new QName("", "Enabled");
    private final static QName _URL_QNAME = new QName("", "URL");
    private final static QName _KeystoreDefinition_QNAME = new QName("", "KeystoreDefinition");
    private final static QName _Caching_QNAME = new QName("", "Caching");
    private final static QName _ClientId_QNAME = new QName("", "ClientId");
    private final static QName _JNDIConnectionFactoryName_QNAME = new QName("", "JNDIConnectionFactoryName");
    private final static QName _RetryInterval_QNAME = new QName("", "RetryInterval");
    /**
     * Password is declared once as a global element and is shared by JMS and Key.
     */
    private final static QName _Password_QNAME = new QName("", "Password");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.zallador.platform.management.configuration.common.types.jmssettings
     *
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link Truststore }
     *
     */
    public Truststore createTruststore()
    {
        return new Truststore();
    }

    /**
     * Create an instance of {@link KeystoreTruststoreSettings }
     *
     */
    public KeystoreTruststoreSettings createKeystoreTruststoreSettings()
    {
        return new KeystoreTruststoreSettings();
    }

    /**
     * Create an instance of {@link Keystore }
     *
     */
    public Keystore createKeystore()
    {
        return new Keystore();
    }

    /**
     * Create an instance of {@link ExtendedProperties }
     *
     */
    public ExtendedProperties createExtendedProperties()
    {
        return new ExtendedProperties();
    }

    /**
     * Create an instance of {@link Property }
     *
     */
    public Property createProperty()
    {
        return new Property();
    }

    /**
     * Create an instance of {@link JMSSettings }
     *
     */
    public JMSSettings createJMSSettings()
    {
        return new JMSSettings();
    }

    /**
     * Create an instance of {@link JMS }
     *
     */
    public JMS createJMS()
    {
        // Returns a new instance on each call. Its alias is null until set, even though the schema
        // requires it.
        return new JMS();
    }

    /**
     * Create an instance of {@link Provider }
     *
     */
    public Provider createProvider()
    {
        return new Provider();
    }

    /**
     * Create an instance of {@link Key }
     *
     */
    public Key createKey()
    {
        return new Key();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "TransactionType", defaultValue = "NO_TRANSACTION")
    public JAXBElement<String> createTransactionType(String value)
    {
        // A null scope makes this a global element declaration. The NO_TRANSACTION default here
        // mirrors the one on JMS.transactionType, so change both together.
        return new JAXBElement<String>(_TransactionType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Truststore }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "TruststoreDefinition")
    public JAXBElement<Truststore> createTruststoreDefinition(Truststore value)
    {
        return new JAXBElement<Truststore>(_TruststoreDefinition_QNAME, Truststore.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value)
    {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "User")
    public JAXBElement<String> createUser(String value)
    {
        return new JAXBElement<String>(_User_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "MaxRetryAttempts")
    public JAXBElement<BigInteger> createMaxRetryAttempts(BigInteger value)
    {
        return new JAXBElement<BigInteger>(_MaxRetryAttempts_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "JNDIAlias")
    public JAXBElement<String> createJNDIAlias(String value)
    {
        return new JAXBElement<String>(_JNDIAlias_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Enabled", defaultValue = "true")
    public JAXBElement<Boolean> createEnabled(Boolean value)
    {
        // The "true" default mirrors the one on JMS.enabled and must be kept in step with it.
        return new JAXBElement<Boolean>(_Enabled_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "URL")
    public JAXBElement<String> createURL(String value)
    {
        return new JAXBElement<String>(_URL_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Keystore }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "KeystoreDefinition")
    public JAXBElement<Keystore> createKeystoreDefinition(Keystore value)
    {
        // KeystoreDefinition carries the Keystore type, the same type used for the Keystore list
        // entries in KeystoreTruststoreSettings.
        return new JAXBElement<Keystore>(_KeystoreDefinition_QNAME, Keystore.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Caching")
    public JAXBElement<String> createCaching(String value)
    {
        return new JAXBElement<String>(_Caching_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "ClientId")
    public JAXBElement<String> createClientId(String value)
    {
        return new JAXBElement<String>(_ClientId_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "JNDIConnectionFactoryName")
    public JAXBElement<String> createJNDIConnectionFactoryName(String value)
    {
        return new JAXBElement<String>(_JNDIConnectionFactoryName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "RetryInterval")
    public JAXBElement<BigInteger> createRetryInterval(BigInteger value)
    {
        // The wrapper does not check the value, so negative numbers pass through unchanged.
        return new JAXBElement<BigInteger>(_RetryInterval_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value)
    {
        return new JAXBElement<String>(_Password_QNAME, String.class, null, value);
    }

}
