package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.installation.proxy.InstallationProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Factory for InstallationProxyListDTO instances.
 * 
 */
public class InstallationProxyListDTOFactory {

    /**
     * @param installationProxies A collection of installation proxy instances.
     *
     * @return A InstallationProxyListDTO instance with the same data as the
     *         given collection of installation proxies.
     */
    public static InstallationProxyListDTO create(Collection<InstallationProxy> installationProxies) {
        // Presized to the input size. A null input throws NullPointerException; an empty input
        // yields an empty list.
        List<InstallationProxyDTO> installationProxiesDTO = new ArrayList<InstallationProxyDTO>(installationProxies.size());
        for (InstallationProxy installationProxy : installationProxies) {
            // Output order follows the input collection's iteration order, one DTO per element,
            // duplicates kept.
            installationProxiesDTO.add(InstallationProxyDTOFactory.create(installationProxy));
        }

        InstallationProxyListDTO dto = new InstallationProxyListDTO();
        dto.setInstallationProxies(installationProxiesDTO);
        return dto;
    }

}
