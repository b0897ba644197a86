/*
 * Binds one param element as two required attributes, name and value, held as plain strings with
 * no default.
 */
package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named parameter of an appender, layout, filter or level: <code>&lt;param name="" value=""/&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "param")
public class Param {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Unlike EventSet.version, no CollapsedStringAdapter is applied, so spaces inside a value
     * reach the caller as the parser delivers them. An absent value reads as null.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
