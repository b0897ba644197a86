/*
 * Binds the FromType complex type: an Email element followed by an optional Name element, in the
 * order propOrder fixes. It has no @XmlRootElement, so it is marshalled as the content of an
 * enclosing element.
 */
package com.zallador.platform.management.configuration.common.types.emailsettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The sender of e-mails: address and display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FromType", propOrder = {
    "email",
    "name"
})
public class FromType {

    // Email is marked required and Name may be omitted. Neither setter checks for null, and an
    // absent Name reads as null.
    @XmlElement(name = "Email", required = true)
    protected String email;
    @XmlElement(name = "Name")
    protected String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
