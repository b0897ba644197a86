package com.zallador.platform.management.configuration.common.types.portsettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface 
 * generated in the com.zallador.platform.management.configuration.common.types.portsettings package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation 
 * for XML content. The Java representation of XML content can consist of schema derived interfaces 
 * and classes representing the binding of schema type definitions, element declarations and model 
 * groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI makes these elements unqualified, matching the {} references in the
     * schema fragments.
     */
    private final static QName _Description_QNAME = new QName("", "Description");
    /**
     * Names the global IP element that both Allow and Deny refer to.
     */
    private final static QName _IP_QNAME = new QName("", "IP");
    /**
     * Names the global URL element in the same empty namespace.
     */
    private final static QName _URL_QNAME = new QName("", "URL");
    private final static QName _Password_QNAME = new QName("", "Password");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.portsettings
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link IPAccess }
     * 
     */
    public IPAccess createIPAccess() {
        // The returned instance has no fields set, yet getAccessType() still reads
        // USE_GLOBAL_DEFAULT because of its null default.
        return new IPAccess();
    }

    /**
     * Create an instance of {@link URLAccess }
     * 
     */
    public URLAccess createURLAccess() {
        return new URLAccess();
    }

    /**
     * Create an instance of {@link PortSettings }
     * 
     */
    public PortSettings createPortSettings() {
        return new PortSettings();
    }

    /**
     * Create an instance of {@link Port }
     * 
     */
    public Port createPort() {
        // A new Port has number 0 because the field is a primitive int. isPrimary() reads false
        // and getOtherAttributes() returns an empty map.
        return new Port();
    }

    /**
     * Create an instance of {@link ThreadPool }
     * 
     */
    public ThreadPool createThreadPool() {
        return new ThreadPool();
    }

    /**
     * Create an instance of {@link SSL }
     * 
     */
    public SSL createSSL() {
        return new SSL();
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
     * Create an instance of {@link IPAccess.Allow }
     * 
     */
    public IPAccess.Allow createIPAccessAllow() {
        // The IP list starts null and is created by the first getIP() call.
        return new IPAccess.Allow();
    }

    /**
     * Create an instance of {@link IPAccess.Deny }
     * 
     */
    public IPAccess.Deny createIPAccessDeny() {
        return new IPAccess.Deny();
    }

    /**
     * Create an instance of {@link URLAccess.Allow }
     * 
     */
    public URLAccess.Allow createURLAccessAllow() {
        return new URLAccess.Allow();
    }

    /**
     * Create an instance of {@link URLAccess.Deny }
     * 
     */
    public URLAccess.Deny createURLAccessDeny() {
        return new URLAccess.Deny();
    }

    /**
     * Create an instance of {@link KeystoreTruststoreSettings }
     * 
     */
    public KeystoreTruststoreSettings createKeystoreTruststoreSettings() {
        return new KeystoreTruststoreSettings();
    }

    /**
     * Create an instance of {@link Key }
     * 
     */
    public Key createKey() {
        return new Key();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "IP")
    public JAXBElement<String> createIP(String value) {
        // Wraps one address string as a top-level IP element. The null scope marks it as a global
        // declaration.
        return new JAXBElement<String>(_IP_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "URL")
    public JAXBElement<String> createURL(String value) {
        // Wraps the string as a top-level URL element, passed through as is.
        return new JAXBElement<String>(_URL_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value) {
        // Wraps the string as a top-level Password element. The text is written exactly as given.
        return new JAXBElement<String>(_Password_QNAME, String.class, null, value);
    }

}
