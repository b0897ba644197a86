/*
 * On unmarshalling, JAXB resolves the ref text to the object in the same document whose @XmlID
 * value matches, such as a Logger by its name. On marshalling it writes that object's ID back. The
 * field is typed Object, so callers cast the result of getRef.
 */
package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A reference (IDREF) to the logger of the same document with that name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "logger-ref")
public class LoggerRef {

    @XmlAttribute(name = "ref", required = true)
    @XmlIDREF
    protected Object ref;

    public Object getRef() {
        return ref;
    }

    public void setRef(Object value) {
        this.ref = value;
    }

}
