/*
 * Extends ConfigurationService with overloads of its load, update, create and validate methods,
 * each taking an extra passphrase argument. Status queries, deletion and delete validation keep
 * only the inherited forms.
 */
package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.io.IOException;
import java.util.Collection;

public interface SecureConfigurationService extends ConfigurationService {
    /**
     * Same lookup as the inherited form, plus a passphrase.
     */
    public Object loadConfiguration(String runtimeComponentId, String configurationId, ConfigurationStatus status, String passphrase)
            throws IOException, PlatformManagerException;

    /**
     * Returns only the status; the next method returns the full result.
     */
    public ConfigurationStatus updateConfiguration(String runtimeComponentId, String configurationId, Object configuration, String passphrase)
            throws IOException, PlatformManagerException;

    /**
     * Returns the full ConfigurationUpdateResult instead of just the status.
     */
    public ConfigurationUpdateResult updateConfigurationAndReturnResult(String runtimeComponentId, String configurationId,
            Object configuration, String passphrase) throws IOException, PlatformManagerException;
    
    /**
     * Keyed by type id, because the instance does not exist yet.
     */
    public ConfigurationInstance createConfiguration(String runtimeComponentId, String configurationTypeId,
            Object configuration, String passphrase) throws IOException, PlatformManagerException;

    /**
     * Validates before creation, keyed by type id.
     */
    public Collection<ValidationMessage> validateNewConfiguration(String runtimeComponentId, String configurationTypeId,
            Object configuration, String passphrase) throws IOException, PlatformManagerException;
    
    /**
     * Validates a change to an existing instance, keyed by configuration id.
     */
    public Collection<ValidationMessage> validateExistingConfiguration(String runtimeComponentId, String configurationId,
            Object configuration, String passphrase) throws IOException, PlatformManagerException;
}
