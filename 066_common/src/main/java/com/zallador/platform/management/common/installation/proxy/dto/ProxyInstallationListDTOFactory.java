package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.installation.proxy.ProxyInstallation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Factory for ProxyInstallationListDTO instances.
 * 
 */
public class ProxyInstallationListDTOFactory {

    /**
     * @param proxyInstallations A collection of proxied installation instances.
     *
     * @return A ProxyInstallationListDTO instance with the same data as the
     *         given collection of proxied installations.
     */
    public static ProxyInstallationListDTO create(Collection<ProxyInstallation> proxyInstallations) {
        // Presized to the input size. A null input throws NullPointerException; an empty input
        // yields an empty list.
        List<ProxyInstallationDTO> proxyInstallationsDTO = new ArrayList<ProxyInstallationDTO>(proxyInstallations.size());
        for (ProxyInstallation proxyInstallation : proxyInstallations) {
            // Output order follows the input collection's iteration order, one DTO per element,
            // duplicates kept.
            proxyInstallationsDTO.add(ProxyInstallationDTOFactory.create(proxyInstallation));
        }

        ProxyInstallationListDTO dto = new ProxyInstallationListDTO();
        dto.setProxyInstallations(proxyInstallationsDTO);
        return dto;
    }

}
