/*
 * Binds a properties element in the log4j namespace that holds a list of data children. Only data
 * elements in that same namespace are bound to the list.
 */
package com.zallador.platform.management.configuration.common.types.log4j1;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The properties of a logged event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "properties", namespace = "http://jakarta.apache.org/log4j/")
public class Properties {

    @XmlElement(name = "data", namespace = "http://jakarta.apache.org/log4j/")
    protected List<Data> data;

    // Creates the list on first call, so it never returns null. Changes to the returned list
    // change this object.
    public List<Data> getData() {
        if (data == null) {
            data = new ArrayList<Data>();
        }
        return this.data;
    }

}
