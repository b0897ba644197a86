/*
 * Wraps proxied installation DTOs for XML and CSV/TSV output under the root proxyInstallationList.
 * Entries arrive through the setter, which replaces the whole collection, or one at a time through
 * the add method.
 */
package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB DTO for a collection of {@link ProxyInstallation} instances.
 * 
 */
@XmlRootElement(name = "proxyInstallationList")
@CsvTsvRootElement
public class ProxyInstallationListDTO {

    /**
     * Starts as an empty list so that adding works and an empty list serializes without any setter
     * call.
     */
    private Collection<ProxyInstallationDTO> proxyInstallations = new ArrayList<>();

    /**
     * Each entry is written as a proxyInstallation element inside a proxyInstallations wrapper
     * element.
     */
    @CsvTsvElementWrapper
    @XmlElementWrapper(name = "proxyInstallations")
    @XmlElement(name = "proxyInstallation")
    public Collection<ProxyInstallationDTO> getProxyInstallations() {
        // Returns the stored collection itself, so changes made through it change this DTO.
        return proxyInstallations;
    }

    public void setProxyInstallations(Collection<ProxyInstallationDTO> proxyInstallations) {
        this.proxyInstallations = proxyInstallations;
    }

    public void addProxyInstallation(ProxyInstallationDTO proxyInstallation) {
        this.proxyInstallations.add(proxyInstallation);
    }

}
