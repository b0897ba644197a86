package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.installation.proxy.ProxyInstallation;

/**
 * Factory for ProxyInstallationDTO instances.
 * 
 */
public class ProxyInstallationDTOFactory {

    /**
     * @param name The field value.
     *
     * @return A ProxyInstallationDTO instance with the given field value.
     */
    public static ProxyInstallationDTO create(String name) {
        ProxyInstallationDTO dto = new ProxyInstallationDTO();
        dto.setName(name);
        return dto;
    }

    /**
     * @param proxyInstallation A proxied installation instance.
     *
     * @return A ProxyInstallationDTO instance with the same data as the given
     *         proxied installation.
     */
    public static ProxyInstallationDTO create(ProxyInstallation proxyInstallation) {
        // A null proxyInstallation throws NullPointerException here. Only the name is copied, so
        // the DTO does not follow later changes.
        ProxyInstallationDTO dto = new ProxyInstallationDTO();
        dto.setName(proxyInstallation.getName());
        return dto;
    }

}
