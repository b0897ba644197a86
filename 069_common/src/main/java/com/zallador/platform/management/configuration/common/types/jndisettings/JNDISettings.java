/*
 * Binds the JNDISettings root element, keeping its repeated JNDI children in document order in one
 * lazily created list.
 */
package com.zallador.platform.management.configuration.common.types.jndisettings;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The COMMON-JNDI settings: a list of <code>JNDI</code> aliases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jndi"
})
@XmlRootElement(name = "JNDISettings")
public class JNDISettings {

    @XmlElement(name = "JNDI")
    protected List<JNDI> jndi;

    // Creates the list on first call and returns it live. There is no setter, so aliases are added
    // through this list.
    public List<JNDI> getJNDI() {
        if (jndi == null) {
            jndi = new ArrayList<JNDI>();
        }
        return this.jndi;
    }

}
