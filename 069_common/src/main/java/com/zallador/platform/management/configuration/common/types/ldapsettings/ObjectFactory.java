/*
 * Serves as the JAXB registry for the LDAP settings types. It builds the bound classes through
 * no-argument factory methods, and it wraps single string values in named XML elements. Each
 * element factory pairs one of the static QName constants with the same name as its
 * @XmlElementDecl. JAXB looks up this class to find those declarations, so a name here and in the
 * annotation must be changed together.
 */
package com.zallador.platform.management.configuration.common.types.ldapsettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Description_QNAME = new QName("", "Description");
    private static final QName _MembershipType_QNAME = new QName("", "MembershipType");
    private static final QName _Password_QNAME = new QName("", "Password");
    private static final QName _DnConstructionType_QNAME = new QName("", "DnConstructionType");
    public ObjectFactory() {
    }

    public KeystoreTruststoreSettings createKeystoreTruststoreSettings() {
        return new KeystoreTruststoreSettings();
    }

    public Keystore createKeystore() {
        return new Keystore();
    }

    public Truststore createTruststore() {
        return new Truststore();
    }

    public ExtendedProperties createExtendedProperties() {
        return new ExtendedProperties();
    }

    public Property createProperty() {
        return new Property();
    }

    public LDAPSettings createLDAPSettings() {
        return new LDAPSettings();
    }

    public Key createKey() {
        return new Key();
    }

    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value) {
        // The null scope marks a global element declaration, and a null value still yields a
        // wrapper with no content.
        return new JAXBElement<>(_Description_QNAME, String.class, null, value);
    }

    /**
     * The default "GROUP" is schema metadata only: createMembershipType(null) wraps null and does
     * not put "GROUP" in its place.
     */
    @XmlElementDecl(namespace = "", name = "MembershipType", defaultValue = "GROUP")
    public JAXBElement<String> createMembershipType(String value) {
        return new JAXBElement<>(_MembershipType_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value) {
        return new JAXBElement<>(_Password_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "DnConstructionType")
    public JAXBElement<String> createDnConstructionType(String value) {
        return new JAXBElement<>(_DnConstructionType_QNAME, String.class, null, value);
    }
}
