/*
 * Holds one installation proxy identifier so it can be written as the XML root element
 * installationProxy and in CSV/TSV form; the setter or JAXB fills it and the interface getter
 * reads it back.
 */
package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.installation.proxy.InstallationProxy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB DTO for a {@link InstallationProxy}.
 * 
 */
@XmlRootElement(name = "installationProxy")
@CsvTsvRootElement
public class InstallationProxyDTO implements InstallationProxy, Serializable {

    private static final long serialVersionUID = -1583981927430394246L;

    private String proxyId;

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    /**
     * With no name given, XmlElement on the getter makes the identifier a child element named
     * proxyId.
     */
    @Override
    @XmlElement
    public String getProxyId() {
        return proxyId;
    }

}
