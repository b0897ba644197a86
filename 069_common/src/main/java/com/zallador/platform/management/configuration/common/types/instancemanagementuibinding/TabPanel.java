/*
 * Binds a tabPanel element holding a list of tab children and an optional name attribute. The tab
 * list is created lazily and returned live, so tabs are added through getTabs().
 */
package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A panel of tabs in a view.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tabs"
})
@XmlRootElement(name = "tabPanel")
public class TabPanel {

    @XmlElement(name = "tab")
    protected List<Tab> tabs;
    // Unlike Tab's name, this attribute is not marked required, so getName() may return null for a
    // panel read from XML.
    @XmlAttribute(name = "name")
    protected String name;

    // Creates and stores an empty list on first call, so repeated calls return the same live list.
    public List<Tab> getTabs() {
        if (tabs == null) {
            tabs = new ArrayList<Tab>();
        }
        return this.tabs;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
