package com.zallador.platform.management.common.inventory;

/**
 * Information about operating system.
 * 
 */
public interface OperatingSystem {

    /**
     * @return The version string.
     */
    String getVersion();
    
    /**
     * @return The OS code.
     */
    String getCode();

    /**
     * @return The OS display name.
     */
    String getDisplayName();
}
