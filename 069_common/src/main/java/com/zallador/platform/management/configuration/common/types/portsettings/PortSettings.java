/*
 * Models the PortSettings XML root as an ordered list of Port child elements. JAXB fills the field
 * directly, and callers reach the same list through getPort.
 */
package com.zallador.platform.management.configuration.common.types.portsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "port" })
@XmlRootElement(name = "PortSettings")
public class PortSettings {

    @XmlElement(name = "Port", required = true)
    protected List<Port> port;

    // Creates the list on first access and returns the live list, so callers add ports by mutating
    // it rather than through a setter.
    public List<Port> getPort() {
        if (this.port == null) {
            this.port = new ArrayList<>();
        }
        return this.port;
    }

}
//CHECKSTYLE:ON
