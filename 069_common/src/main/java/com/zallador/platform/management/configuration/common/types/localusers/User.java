/*
 * Binds a User element: a required id attribute and optional Password, FirstName and LastName
 * children written in that order. Each is held as a plain string with no default, so an absent one
 * reads as null.
 */
package com.zallador.platform.management.configuration.common.types.localusers;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A local user of a runtime component: its id and password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "password",
    "firstName",
    "lastName"
})
@XmlRootElement(name = "User")
public class User {

    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "FirstName")
    protected String firstName;
    @XmlElement(name = "LastName")
    protected String lastName;
    // The id is a plain attribute, not an @XmlID like Logger.name. Nothing here checks that ids
    // are unique, and no IDREF resolves to a User.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
