/*
 * Defines a single-method command that lets one validation request be run against any
 * ConfigurationValidator, given only the validator and a security context.
 */
package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;

import java.util.Collection;

/**
 * Use Command pattern to call the appropriate method of 
 * the ConfigurationValidator interface 
 */
public interface ConfigurationValidatorMethodCaller
{
	/**
	 * Implementations may ignore the security context, as the delete command does.
	 */
	public Collection<ValidationMessage> callMethod(ConfigurationValidator configurationValidator, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException;
}
