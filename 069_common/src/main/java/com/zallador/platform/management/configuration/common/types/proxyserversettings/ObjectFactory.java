/*
 * Registry that creates this package's Proxy, ExtendedProperties and Property objects. It also
 * declares the global elements Description, Port, Protocol and Password in the empty namespace.
 * Those element factories wrap bare values in JAXBElement, so a String or Integer can be written
 * out under the right element name.
 */
package com.zallador.platform.management.configuration.common.types.proxyserversettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

//CHECKSTYLE:OFF
@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName uses the empty namespace URI, matching the namespace in the element declarations
     * below.
     */
    private static final QName _Description_QNAME = new QName("", "Description");
    private static final QName _Port_QNAME = new QName("", "Port");
    private static final QName _Protocol_QNAME = new QName("", "Protocol");
    private static final QName _Password_QNAME = new QName("", "Password");

    public ObjectFactory() {}

    public Proxy createProxy() {
        return new Proxy();
    }

    public ExtendedProperties createExtendedProperties() {
        return new ExtendedProperties();
    }

    public Property createProperty() {
        return new Property();
    }

    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(final String value) {
        // A null scope marks the element as global rather than local to one class; for example,
        // createDescription("main") writes <Description>main</Description>.
        return new JAXBElement<>(_Description_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Port")
    public JAXBElement<Integer> createPort(final Integer value) {
        return new JAXBElement<>(_Port_QNAME, Integer.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Protocol")
    public JAXBElement<String> createProtocol(final String value) {
        return new JAXBElement<>(_Protocol_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(final String value) {
        return new JAXBElement<>(_Password_QNAME, String.class, null, value);
    }

}
//CHECKSTYLE:ON
