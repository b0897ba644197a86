/*
 * Holds the name of one installation handled by a proxy so it can be written as the XML root
 * element proxyInstallation and in CSV/TSV form; the setter or JAXB fills it and the interface
 * getter reads it.
 */
package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.installation.proxy.ProxyInstallation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB DTO for a {@link ProxyInstallation}.
 * 
 */
@XmlRootElement(name = "proxyInstallation")
@CsvTsvRootElement
public class ProxyInstallationDTO implements ProxyInstallation, Serializable {

    private static final long serialVersionUID = 2996959564456755034L;

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With no name given, XmlElement on the getter makes the name a child element called name.
     */
    @Override
    @XmlElement
    public String getName() {
        return name;
    }

}
