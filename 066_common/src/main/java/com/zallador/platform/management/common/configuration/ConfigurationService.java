package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.cache.CacheSupportService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.io.IOException;
import java.util.Collection;

/**
 * Configuration types and instances are addressed by runtime component id plus a type id or a
 * configuration id.
 */
public interface ConfigurationService extends CacheSupportService {
    public Collection<ConfigurationType> getConfigurationTypes(String runtimeComponentId) throws IOException,
            PlatformManagerException;

    public ConfigurationType getConfigurationType(String runtimeComponentId, String configurationTypeId)
            throws IOException, PlatformManagerException;

    public Collection<ConfigurationInstance> getConfigurationInstances(String runtimeComponentId) throws IOException,
            PlatformManagerException;

    public ConfigurationInstance getConfigurationInstance(String runtimeComponentId, String configurationId)
            throws IOException, PlatformManagerException;

    /**
     * The status argument selects which state of the configuration to load, such as the one on
     * disk or the one in use by the runtime.
     */
    public Object loadConfiguration(String runtimeComponentId, String configurationId, ConfigurationStatus status)
            throws IOException, PlatformManagerException;

    /**
     * Updates configuration and returns status.
     * 
     * @param runtimeComponentId
     * @param configurationId
     * @param configuration
     * @return configuration status if it is updated successfully.
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationStatus updateConfiguration(String runtimeComponentId, String configurationId, Object configuration)
            throws IOException, PlatformManagerException;

    /**
     * Updates configuration and returns the result.
     * 
     * @param runtimeComponentId
     * @param configurationId
     * @param configuration
     * @return configuration update result if it is updated successfully.
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationUpdateResult updateConfigurationAndReturnResult(String runtimeComponentId, String configurationId, Object configuration)
            throws IOException, PlatformManagerException;
    
    /**
     * Retrieves the configuration status for the given runtime component.
     * 
     * @param runtimeComponentId
     *            the runtime component for which the configuration status should be returned
     * @param configurationId
     * @return configuration status for the configuration instance
     * @throws IOException
     * @throws PlatformManagerException
     */
    public ConfigurationStatus getConfigurationStatus(String runtimeComponentId, String configurationId) throws IOException,
            PlatformManagerException;

    /**
     * Looks up the serializer by runtime component and configuration type, not by configuration
     * instance.
     */
    public ConfigurationSerializer getConfigurationSerializer(String runtimeComponentId, String configurationTypeId)
            throws PlatformManagerException;

    /**
     * Takes a type id, because the instance does not exist yet; the returned instance carries the
     * new configuration id.
     */
    public ConfigurationInstance createConfiguration(String runtimeComponentId, String configurationTypeId,
            Object configuration) throws IOException, PlatformManagerException;

    /**
     * Reports the outcome as a status; the DELETED and NOT_DELETED values describe a deletion.
     */
    public ConfigurationStatus deleteConfiguration(String runtimeComponentId, String configurationId)
            throws IOException, PlatformManagerException;

    /**
     * Validation for a new configuration is keyed by type id; for an existing one it is keyed by
     * configuration id.
     */
    public Collection<ValidationMessage> validateNewConfiguration(String runtimeComponentId, String configurationTypeId,
            Object configuration) throws IOException, PlatformManagerException;
    
    public Collection<ValidationMessage> validateExistingConfiguration(String runtimeComponentId, String configurationId,
            Object configuration) throws IOException, PlatformManagerException;
    
    /**
     * Unlike the other validations, this one takes no configuration object and declares no
     * IOException.
     */
    public Collection<ValidationMessage> validateDeleteConfiguration(String runtimeComponentId, String configurationId) throws PlatformManagerException;
}
