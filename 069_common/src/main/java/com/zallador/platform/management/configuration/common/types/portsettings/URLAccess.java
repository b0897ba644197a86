/*
 * Binds URLAccess: optional Allow and Deny lists of URL strings plus an accessType attribute. The
 * nested Allow and Deny classes are identical in shape, each holding a live URL list. The accessor
 * supplies a default access type without storing it.
 */
package com.zallador.platform.management.configuration.common.types.portsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "allow", "deny" })
@XmlRootElement(name = "URLAccess")
public class URLAccess {

    @XmlElement(name = "Allow")
    protected Allow allow;

    @XmlElement(name = "Deny")
    protected Deny deny;

    // Stays null when the attribute is absent; the default is applied only in the getter.
    @XmlAttribute(name = "accessType")
    protected AccessType accessType;

    public Allow getAllow() {
        return this.allow;
    }

    public void setAllow(final Allow value) {
        this.allow = value;
    }

    public Deny getDeny() {
        return this.deny;
    }

    public void setDeny(final Deny value) {
        this.deny = value;
    }

    // With no attribute, this returns USE_GLOBAL_DEFAULT but leaves the field null. Writing the
    // object back therefore still omits the attribute, and setAccessType(null) restores the
    // default.
    public AccessType getAccessType() {
        if (this.accessType == null) {
            return AccessType.USE_GLOBAL_DEFAULT;
        }
        return this.accessType;
    }

    public void setAccessType(final AccessType value) {
        this.accessType = value;
    }

    // Wraps the allowed URLs; an empty Allow element yields an empty list once getURL is called.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "url" })
    public static class Allow {

        @XmlElement(name = "URL", required = true)
        protected List<String> url;

        public List<String> getURL() {
            if (this.url == null) {
                this.url = new ArrayList<>();
            }
            return this.url;
        }

    }

    // Same shape as Allow but for denied URLs; how the two lists combine with accessType is
    // decided elsewhere.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "url" })
    public static class Deny {

        @XmlElement(name = "URL", required = true)
        protected List<String> url;

        public List<String> getURL() {
            if (this.url == null) {
                this.url = new ArrayList<>();
            }
            return this.url;
        }

    }

}
//CHECKSTYLE:ON
