package com.zallador.platform.management.configuration.common.types.dbfunctionsettings;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.zallador.platform.management.configuration.common.types.dbfunctionsettings package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * An empty namespace URI makes these global elements unqualified, matching the {} references
     * in the schema fragments.
     */
    private static final QName _Description_QNAME = new QName("", "Description");
    private static final QName _PoolAlias_QNAME = new QName("", "PoolAlias");
    private static final QName _Password_QNAME = new QName("", "Password");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.dbfunctionsettings
     */
    public ObjectFactory() {

    }

    /**
     * Create an instance of {@link Function }
     *
     */
    public Function createFunction() {
        return new Function();
    }

    /**
     * Create an instance of {@link com.zallador.platform.management.configuration.common.types.dbfunctionsettings.DBFunctionalAliasSettings }
     *
     */
    public com.zallador.platform.management.configuration.common.types.dbfunctionsettings.DBFunctionalAliasSettings createDBFunctionalAliasSettings() {
        // Each factory method returns a fresh instance with no shared state. A context built from
        // this package uses these methods to discover its classes.
        return new DBFunctionalAliasSettings();
    }

    /**
     * Create an instance of {@link com.zallador.platform.management.configuration.common.types.dbfunctionsettings.ExtendedProperties }
     *
     */
    public com.zallador.platform.management.configuration.common.types.dbfunctionsettings.ExtendedProperties createExtendedProperties() {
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Description")
    public JAXBElement<String> createDescription(String value) {
        // The null scope declares this as a global element, not one local to a type. The value is
        // wrapped as given, and null is allowed.
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "PoolAlias")
    public JAXBElement<String> createPoolAlias(String value) {
        return new JAXBElement<String>(_PoolAlias_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Password")
    public JAXBElement<String> createPassword(String value) {
        // Password is declared here as a global string element, although Function itself has no
        // Password field. The value is wrapped as plain text.
        return new JAXBElement<String>(_Password_QNAME, String.class, null, value);
    }

}
