package com.zallador.platform.management.common.installation.proxy;

/**
 * Represents an installation proxy.
 * 
 */
public interface InstallationProxy {

    /**
     * @return The proxy identifier.
     */
    public String getProxyId();

}
