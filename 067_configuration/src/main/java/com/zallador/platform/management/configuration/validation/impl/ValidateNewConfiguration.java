/*
 * Captures the arguments of a new-configuration validation once and replays them against each
 * validator passed to callMethod. A validator that is a SecureConfigurationValidator also receives
 * the security context; any other validator gets the three-argument call without it.
 */
package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.configuration.spi.SecureConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;

/**
 * Implementation of the {@link ConfigurationValidatorMethodCaller} interface for newly created configurations
 */
public class ValidateNewConfiguration implements ConfigurationValidatorMethodCaller {

    private final RuntimeComponentEx runtimeComponent;
    private final ConfigurationType configurationType;
    private Object configuration;

    /**
     * Values are stored as given, with no null checks; ValidationServiceImpl rejects a null
     * runtime component or type before building this, but the configuration object may be null.
     */
    public ValidateNewConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType, Object configuration) {
        this.runtimeComponent = runtimeComponent;
        this.configurationType = configurationType;
        this.configuration = configuration;
    }

    @Override
    public Collection<ValidationMessage> callMethod(ConfigurationValidator configurationValidator, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        // The instanceof check picks the overload, so a plain validator never sees the security
        // context and is unaffected when it is null.
        if (configurationValidator instanceof SecureConfigurationValidator)
            return ((SecureConfigurationValidator) configurationValidator).validateNewConfiguration(this.runtimeComponent, this.configurationType, this.configuration, securityContext);
        else
            return configurationValidator.validateNewConfiguration(this.runtimeComponent, this.configurationType, this.configuration);
    }

}
