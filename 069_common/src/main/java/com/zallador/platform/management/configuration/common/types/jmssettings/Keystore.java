/*
 * Binds a Keystore element whose Description, Location, Type, Password and Key children are
 * written in that order, together with alias and HSMBased attributes. Only Location is marked
 * required, and the other values read as null when absent. Key repeats and is held as a lazily
 * created live list of Key objects, so entries are added through getKey(). The class only carries
 * values. Nothing here opens a store file or checks a password.
 */
package com.zallador.platform.management.configuration.common.types.jmssettings;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A key store: its file location, type, password and the keys (alias and password) it holds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Keystore", propOrder = {
    "description",
    "location",
    "type",
    "password",
    "key"
})
@XmlRootElement(name = "Keystore")
public class Keystore {

    @XmlElement(name = "Description")
    protected String description;
    // Marked required, but setLocation accepts null without checking.
    @XmlElement(name = "Location", required = true)
    protected String location;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Password")
    protected String password;
    // The field name key is singular though it holds many entries. propOrder refers to it by that
    // name.
    @XmlElement(name = "Key")
    protected List<Key> key;
    // alias is an attribute, not a child element, so it stays out of propOrder.
    @XmlAttribute(name = "alias")
    protected String alias;
    // Kept as Boolean, so an absent HSMBased attribute stays null. No default is applied, unlike
    // getters that turn null into true.
    @XmlAttribute(name = "HSMBased")
    protected Boolean hsmBased;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    // Returns the stored list, creating an empty one when no Key children were read, so the result
    // is never null.
    public List<Key> getKey() {
        if (key == null) {
            key = new ArrayList<Key>();
        }
        return this.key;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    // Returns the wrapper as-is. For example, if (ks.isHSMBased()) throws NullPointerException
    // when the attribute was absent, so check for null before unboxing.
    public Boolean isHSMBased() {
        return hsmBased;
    }

    public void setHSMBased(Boolean value) {
        this.hsmBased = value;
    }

}
