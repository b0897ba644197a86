/*
 * Wraps installation proxy DTOs for XML and CSV/TSV output under the root installationProxyList.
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
 * JAXB DTO for a collection of {@link InstallationProxy} instances.
 * 
 */
@XmlRootElement(name = "installationProxyList")
@CsvTsvRootElement
public class InstallationProxyListDTO {

    /**
     * Starts as an empty list so that adding works and an empty list serializes without any setter
     * call.
     */
    private Collection<InstallationProxyDTO> installationProxies = new ArrayList<>();

    /**
     * Each entry is written as an installationProxy element inside an installationProxies wrapper
     * element.
     */
    @CsvTsvElementWrapper
    @XmlElementWrapper(name = "installationProxies")
    @XmlElement(name = "installationProxy")
    public Collection<InstallationProxyDTO> getInstallationProxies() {
        // Returns the stored collection itself, so changes made through it change this DTO.
        return installationProxies;
    }

    public void setInstallationProxies(Collection<InstallationProxyDTO> installationProxies) {
        this.installationProxies = installationProxies;
    }

    public void addInstallationProxy(InstallationProxyDTO installationProxy) {
        this.installationProxies.add(installationProxy);
    }

}
