package com.zallador.platform.management.common.installation.proxy.dto;

import com.zallador.platform.management.common.installation.proxy.InstallationProxy;

/**
 * Factory for InstallationProxyDTO instances.
 * 
 */
public class InstallationProxyDTOFactory {

    /**
     * @param proxyId The field value.
     *
     * @return A InstallationProxyDTO instance with the given field value.
     */
    public static InstallationProxyDTO create(String proxyId) {
        // The id is stored as given, including null.
        InstallationProxyDTO dto = new InstallationProxyDTO();
        dto.setProxyId(proxyId);
        return dto;
    }

    /**
     * @param installationProxy A installation proxy instance.
     *
     * @return A InstallationProxyDTO instance with the same data as the given
     *         installation proxy.
     */
    public static InstallationProxyDTO create(InstallationProxy installationProxy) {
        InstallationProxyDTO dto = new InstallationProxyDTO();
        // A null installationProxy throws NullPointerException here. Only the id is copied, so the
        // DTO does not track later changes to the source.
        dto.setProxyId(installationProxy.getProxyId());
        return dto;
    }

}
