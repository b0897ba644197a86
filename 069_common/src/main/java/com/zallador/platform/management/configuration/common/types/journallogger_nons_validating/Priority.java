/*
 * Binds a priority element with the same shape as Level: a required value, an optional class and
 * nested params, with the params written first. The two are distinct classes, so neither can stand
 * in for the other. No defaults apply, and an absent attribute reads as null.
 */
package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The priority of a logger or of the root logger: a value and an optional class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "param"
})
@XmlRootElement(name = "priority")
public class Priority {

    @XmlElement(name = "param")
    protected List<Param> param;
    @XmlAttribute(name = "class")
    protected String clazz;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    // The list is created on the first call and returned live. There is no setter, so add to it
    // rather than replacing it.
    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
