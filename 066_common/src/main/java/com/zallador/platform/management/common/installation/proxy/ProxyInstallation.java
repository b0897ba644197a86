package com.zallador.platform.management.common.installation.proxy;

/**
 * Represents an installation managed by a proxy.
 * 
 */
public interface ProxyInstallation {

    /**
     * @return The name of the installation managed by the proxy
     */
    public String getName();

}
