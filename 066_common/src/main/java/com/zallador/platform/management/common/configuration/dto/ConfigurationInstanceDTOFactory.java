package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Creates configuration instance DTOs and collections thereof from configuration instances and collections.
 */
public final class ConfigurationInstanceDTOFactory {

    /**
     * Hidden constructor.
     */
    private ConfigurationInstanceDTOFactory() {
    }
    /**
     * Creates a ConfigurationInstanceDTO using the given configuration instance.
     * 
     * @param configurationInstance
     *            the configuration instance to use
     * 
     * @return configuration instance DTO
     * @throws PlatformManagerException 
     */
    public static ConfigurationInstanceDTO createConfigurationInstance(
            ConfigurationInstance configurationInstance) throws PlatformManagerException {
        // All copying happens in the DTO constructor. This method only passes the instance
        // through, and any PlatformManagerException from that constructor reaches the caller.
        return new ConfigurationInstanceDTO(configurationInstance);
    }
}
