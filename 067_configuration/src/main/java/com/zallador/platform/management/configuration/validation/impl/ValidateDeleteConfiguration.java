package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;

/**
 * ValidateDeleteConfiguration is a command object of the configuration validator interface.
 *
 */
public class ValidateDeleteConfiguration implements ConfigurationValidatorMethodCaller
{
	/**
	 * Captured once at construction and never changed, so the same command can be run against
	 * several validators.
	 */
	private final RuntimeComponentEx runtimeComponent;
	private final ConfigurationInstance configurationInstance;
	private final Object configuration;

	/**
	 * Create a new command using the passed parameters which are forwarded to the call later on.
	 * 
	 * @param runtimeComponent
	 * @param configurationInstance
	 * @param configuration
	 */
	public ValidateDeleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configuration)
	{
		// The values are stored as given, with no null checks. Null handling is left to each
		// validator.
		this.runtimeComponent = runtimeComponent;
		this.configurationInstance = configurationInstance;
		this.configuration = configuration;
	}

	@Override
	public Collection<ValidationMessage> callMethod(ConfigurationValidator configurationValidator, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException
	{
		// The security context is not forwarded. Every validator, including a
		// SecureConfigurationValidator, gets the three-argument delete call.
		return configurationValidator.validateDeleteConfiguration(runtimeComponent, configurationInstance, configuration);
	}
}
