package com.zallador.platform.management.configuration.validation;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;

/**
 * 
 * The validation services provide API for checking if a new configuration can
 * be created, a configuration can be updated and a configuration can be deleted.
 */
public interface ValidationService
{
	/**
	 * Check if a new configuration can be created on a Runtime Component
	 * 
	 * @param runtimeComponent
	 *          The runtime component to validate the new configuration on
	 * @param type
	 *          The type of configuration to validate
	 * @param configuration
	 *          The configuration value to validate
	 * @param securityContext 
	 *          The security context that will be used to access encrypted data inside the configuration
	 * @return Additional information and warnings related to the validation
	 * @throws ConfigurationValidationException
	 *           if the new configuration cannot be created
	 */
	Collection<ValidationMessage> validateNewConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationType type, Object configuration, ConfigurationSecurityContext securityContext)
			throws ConfigurationValidationException;

	/**
	 * Check if an existing configuration can be updated
	 * 
	 * @param runtimeComponent
	 *          The runtime component containing the configuration to validate
	 * @param instance
	 *          The instance of configuration to be modified
	 * @param oldConfiguration
	 *          The old configuration value that will be updated
	 * @param newConfiguration
	 *          The new configuration value after update
	 * @param securityContext 
	 *          The security context that will be used to access encrypted data inside the configuration
	 * @return Additional information and warnings related to the validation
	 * @throws ConfigurationValidationException
	 *           if the configuration cannot be updated
	 */
	Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance instance, Object oldConfiguration, Object newConfiguration, ConfigurationSecurityContext securityContext)
			throws ConfigurationValidationException;

	/**
	 * Check if an existing configuration can be deleted
	 * 
	 * @param runtimeComponent
	 *          The runtime component containing the configuration to validate
	 * @param instance
	 *          The instance of configuration to be deleted
	 * @param configuration
	 *          The configuration value to be deleted
	 * @param securityContext 
	 *          The security context that will be used to access encrypted data inside the configuration
	 * @return Additional information and warnings related to the validation
	 * @throws ConfigurationValidationException
	 *           if the configuration cannot be deleted
	 */
	Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance instance, Object configuration, ConfigurationSecurityContext securityContext)
			throws ConfigurationValidationException;

}
