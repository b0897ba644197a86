/*
 * JAXB-bound container for realm ACL entries, marshalled as a realmACLs root with one
 * realmACLEntry child per entry; field access makes JAXB bind the list field directly.
 */
package com.zallador.platform.management.nirvana.realms;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name  = "realmACLs")
public class RealmACLsBean {

    @XmlElement(name = "realmACLEntry")
    protected List<RealmACLEntryBean> realmACLs;

    public List<RealmACLEntryBean> getRealmACLs() {
        // Lazily creates an empty list so callers never get null and can add entries through the
        // returned list.
        if (realmACLs == null) {
            realmACLs = new ArrayList<>();
        }
        return this.realmACLs;
    }

    public void setRealmACLs(List<RealmACLEntryBean> realmACLs) {
        this.realmACLs = realmACLs;
    }
}
