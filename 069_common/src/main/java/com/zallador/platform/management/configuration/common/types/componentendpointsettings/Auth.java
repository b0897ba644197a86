package com.zallador.platform.management.configuration.common.types.componentendpointsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * the definition of a component endpoint auth
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "user",
    "password",
    "keystoreDefinition",
    "keystoreAlias",
    "keyAlias"
})
@XmlRootElement(name = "Auth")
public class Auth {

    // Child elements are written in propOrder (User, Password, KeystoreDefinition, KeystoreAlias,
    // KeyAlias), whatever the field order. All are optional and their getters return null when
    // absent.
    @XmlElement(name = "User")
    protected String user;
    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "KeystoreDefinition")
    protected Keystore keystoreDefinition;
    @XmlElement(name = "KeystoreAlias")
    protected String keystoreAlias;
    @XmlElement(name = "KeyAlias")
    protected String keyAlias;
    // This is an XML attribute, not a child element. Null means the document did not give one;
    // getType hides that by returning NONE.
    @XmlAttribute(name = "type")
    protected AuthType type;

    /**
     * Gets the value of the user property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        // The value is stored and returned exactly as given. This class does no transformation.
        this.password = value;
    }

    /**
     * Gets the value of the keystoreDefinition property.
     * 
     * @return possible object is
     *     {@link Keystore }
     *     
     */
    public Keystore getKeystoreDefinition() {
        return keystoreDefinition;
    }

    /**
     * Sets the value of the keystoreDefinition property.
     * 
     * @param value allowed object is
     *     {@link Keystore }
     *     
     */
    public void setKeystoreDefinition(Keystore value) {
        this.keystoreDefinition = value;
    }

    /**
     * Gets the value of the keystoreAlias property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getKeystoreAlias() {
        return keystoreAlias;
    }

    /**
     * Sets the value of the keystoreAlias property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setKeystoreAlias(String value) {
        this.keystoreAlias = value;
    }

    /**
     * Gets the value of the keyAlias property.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Sets the value of the keyAlias property.
     * 
     * @param value allowed object is
     *     {@link String }
     *     
     */
    public void setKeyAlias(String value) {
        this.keyAlias = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is
     *     {@link AuthType }
     *     
     */
    public AuthType getType() {
        // A missing type attribute reads as NONE, but the field stays null, so marshalling writes
        // no type attribute. Calling setType(null) brings back this default.
        if (type == null) {
            return AuthType.NONE;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is
     *     {@link AuthType }
     *     
     */
    public void setType(AuthType value) {
        this.type = value;
    }

}
