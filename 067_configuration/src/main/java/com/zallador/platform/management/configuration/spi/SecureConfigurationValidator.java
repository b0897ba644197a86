package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

import java.util.Collection;

/**
 * Service components implementing this SPI shall be able to validate some or all configurations of a
 * {@link ConfigurationType} for a {@link RuntimeComponent}, with the possibility to decrypt secure configuration
 * values like passwords.
 * 
 * @see ConfigurationValidator
 * 
 */
public interface SecureConfigurationValidator extends ConfigurationValidator {

	/**
	 * Validates a new configuration instance prior to adding it into the configuration management framework's content.
	 * 
	 * @param runtimeComponent
	 *                                  the descriptor of the runtime component for which to validate the new
	 *                                  configuration instance request, never <code>null</code>
	 * @param configurationType
	 *                                  the configuration type representing the intended configuration instance,
	 *                                  never <code>null</code>
	 * @param newConfiguration
	 *                                  the configuration instance specified in based on the underlying SDK model,
	 *                                  never <code>null</code>
	 * @param securityContext
	 *                                  a context that allows to decrypt passwords included in the configuration
	 *                                  instance request
	 * @return validation messages describing success or failure of the new configuration input.
	 * @throws ConfigurationValidationException
	 *                                                 if this config validator is unable to determine the validation
	 *                                                 result
	 * 
	 * @see ConfigurationValidator#validateNewConfiguration(RuntimeComponent, ConfigurationType, Object)
	 */
	Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException;

	/**
	 * Validates an existing configuration before updating it.
	 * 
	 * @param runtimeComponent
	 *                                  the runtime component for which to validate the configuration instance, never
	 *                                  <code>null</code>
	 * @param configurationInstance
	 *                                  the meta data descriptor of the existing configuration instance, never
	 *                                  <code>null</code>
	 * @param oldConfiguration
	 *                                  the configuration prior to the change, never <code>null</code>
	 * @param newConfiguration
	 *                                  the configuration instance specified in based on the underlying SDK model,
	 *                                  never <code>null</code>
	 * @param securityContext
	 *                                  a context that allows to decrypt passwords included in the configuration
	 *                                  instance request
	 * @return all validation messages, describing success or failure of individual aspects of the existing
	 *         configuration input.
	 * @throws ConfigurationValidationException
	 *                                                 if this configuration validator is unable to determine the
	 *                                                 validation result
	 * 
	 * @see ConfigurationValidator#validateExistingConfiguration(RuntimeComponent, ConfigurationInstance, Object,
	 *      Object)
	 */
	Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException;

}
