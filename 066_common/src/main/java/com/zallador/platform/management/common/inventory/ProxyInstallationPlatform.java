package com.zallador.platform.management.common.inventory;

/**
 * Information about a Installation Proxy.
 * 
 */
public interface ProxyInstallationPlatform extends Platform {

    /**
     * The IP or hostname of the host machine managed by the CommandCenter we talk to.
     */
    public String getInstallationHost();
    
    /**
     * Retrieve the type of the installation - either 'local' or 'cce'.
     */
    public String getInstallationType(); 

}
