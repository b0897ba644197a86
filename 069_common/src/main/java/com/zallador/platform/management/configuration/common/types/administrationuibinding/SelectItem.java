/*
 * Binds a selectItem element, one choice of a select list given by a value attribute and an
 * optional display label, through JAXB field access.
 */
package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One choice of a select list: value and label.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "selectItem")
public class SelectItem {

    /**
     * The schema calls it required, but nothing here enforces that. A null value means no
     * attribute is written.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    /**
     * Null when absent, so code rendering the choice must decide what to show instead.
     */
    @XmlAttribute(name = "label")
    protected String label;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

}
