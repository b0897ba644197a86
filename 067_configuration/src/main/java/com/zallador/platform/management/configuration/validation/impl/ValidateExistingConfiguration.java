/*
 * Captures an update request (runtime component, configuration instance, old and new values) at
 * construction and replays it against a validator when callMethod is invoked. Validators that also
 * implement SecureConfigurationValidator receive the security context so they can read encrypted
 * data, while plain validators get the four-argument call without it. Because the captured fields
 * are final, the same command object can be handed to several validators.
 */
package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.configuration.spi.SecureConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;

/**
 * ValidateExistingConfiguration is a command object of the configuration validator interface.
 *
 */
public class ValidateExistingConfiguration implements ConfigurationValidatorMethodCaller
{
	/**
	 * Stored as given with no null checks, so each validator receives exactly these references.
	 */
	private final RuntimeComponentEx runtimeComponent;
	private final ConfigurationInstance configurationInstance;
	private final Object oldConfiguration;
	private final Object newConfiguration;

	/**
	 * Create a new command using the passed parameters which are forwarded to the call later on.
	 * 
	 * @param runtimeComponent
	 * @param configurationInstance
	 * @param oldConfiguration
	 * @param newConfiguration
	 */
	public ValidateExistingConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
	{
		this.runtimeComponent = runtimeComponent;
		this.configurationInstance = configurationInstance;
		this.oldConfiguration = oldConfiguration;
		this.newConfiguration = newConfiguration;
	}

	@Override
	public Collection<ValidationMessage> callMethod(ConfigurationValidator configurationValidator, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException
	{
		// The instanceof check picks the overload at run time, so a plain validator never sees the
		// security context, even when one is supplied.
		if (configurationValidator instanceof SecureConfigurationValidator)
		{
			return ((SecureConfigurationValidator) configurationValidator).validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration, newConfiguration, securityContext);
		}
		else
		{
			return configurationValidator.validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration, newConfiguration);
		}
	}
}
