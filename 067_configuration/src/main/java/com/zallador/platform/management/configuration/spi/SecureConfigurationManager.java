package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

/**
 * Service components implementing this SPI aim to be capable of creating, updating or loading configuration instances
 * and typically act as consumers for all ConfigurationTypes of a RuntimeComponent, if there is at least
 * one secure configuration within a configuration type.
 * 
 * Note: {@link SecureConfigurationManager} is a prerequisite for {@link SecureConfigurationValidator} implementing
 * components.
 * 
 */
public interface SecureConfigurationManager extends ConfigurationManager {

	/**
	 * Loads an existing configuration instance from the content managed by the configuration manager.
	 * 
	 * @param runtimeComponent
	 *                                  the descriptor of the runtime component for which to load an existing
	 *                                  configuration instance; never <code>null</code>
	 * @param configurationInstance
	 *                                  the meta data describing the existing configuration; never
	 *                                  <code>null</code>
	 * @param configurationStatus
	 *                                  the status for which to load the configuration instance
	 * @param securityContext
	 *                                  a context that allows to decrypt passwords included in the configuration
	 *                                  instance
	 * @return an in-memory model of the desired configuration instance with the same schema as utilized by the
	 *         configuration management framework; in case the configuration instance is not available via the
	 *         configuration manager, <code>null</code> must be returned
	 * @throws PlatformManagerException
	 *                                  if an exception occurs while decrypting passwords with
	 *                                  <code>securityContext</code>
	 * @throws IOException
	 *                                  if an I/O problem occurs loading the configuration instance from the content
	 *                                  managed by the configuration manager
	 */
	Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus configurationStatus, ConfigurationSecurityContext securityContext)
					throws IOException, PlatformManagerException;

	/**
	 * Updates the configuration according to the request content supplied.
	 * 
	 * @param runtimeComponent
	 *                                  the descriptor of the owning runtime component for which updating the
	 *                                  configuration; never <code>null</code>
	 * @param configurationInstance
	 *                                  the meta data describing the configuration to be updated; never
	 *                                  <code>null</code>
	 * @param newConfiguration
	 *                                  the model of the new configuration in the configuration management SDK
	 *                                  schema; never <code>null</code>
	 * @param securityContext
	 *                                  security context to encrypt passwords in configuration instance before
	 *                                  persisting
	 * @return the status of the configuration after the update
	 * @throws PlatformManagerException
	 *                                  if an exception occurs while encrypting passwords with
	 *                                  <code>securityContext</code>
	 * @throws IOException
	 *                                  if there is a problem writing to the underlying persistence store
	 */
	ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object newConfiguration,
			ConfigurationSecurityContext securityContext)
					throws IOException, PlatformManagerException;

	/**
	 * Creates a new configuration instance for the runtime component.
	 * 
	 * @param runtimeComponent
	 *                                  the descriptor of the owning runtime component for which to create the
	 *                                  configuration instance; never <code>null</code>
	 * @param configuration
	 *                                  the model of the new configuration
	 * @param securityContext
	 *                                  security context to encrypt passwords in configuration instance before
	 *                                  persisting
	 * @return the meta data descriptor of the new configuration instance
	 * @throws PlatformManagerException
	 *                                  if an exception occurs while encrypting passwords with
	 *                                  <code>securityContext</code>
	 * @throws IOException
	 *                                  if there is a problem writing to the underlying persistence store
	 */
	ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configuration,
			ConfigurationSecurityContext securityContext)
					throws IOException, PlatformManagerException;
}
