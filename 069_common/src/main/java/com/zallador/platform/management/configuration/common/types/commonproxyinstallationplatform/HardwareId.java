/*
 * Binds the named XML type HardwareId, whose only content is its text, held as the string id. It
 * is not marked as a root element.
 */
package com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One hardware id of the installation platform.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HardwareId", propOrder = {})
public class HardwareId {

    @XmlValue
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
