/*
 * Registers ConfigurationValidator services as OSGi dynamic references and runs them for create,
 * update and delete checks. Each public validate method checks its arguments, wraps them in a
 * ConfigurationValidatorMethodCaller and hands it to validate. validate looks up the validators
 * for the runtime component id and configuration type id, calls each in comparator order and
 * gathers their messages. If any matching validator carries the "exclusive" property, only those
 * validators run. A ConfigurationValidationException from a validator stops the loop and is
 * rewrapped with a configuration instance and the label CREATE, UPDATE or DELETE.
 */
package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.component.ConfigurationKeyProvider;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.impl.ConfigurationServiceImpl;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.configuration.validation.ValidationService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Provides a facility for validation of new, existing or deleted configuration against registered {@link ConfigurationValidator}'s or
 * {@link com.zallador.platform.management.configuration.spi.SecureConfigurationValidator}'s.
 */
@Component(service = ValidationService.class)
public class ValidationServiceImpl implements ValidationService {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(ValidationServiceImpl.class);

    /**
     * Property key whose mere presence, whatever its value, marks a validator exclusive; see
     * getExclusiveValidators.
     */
    private static final String EXCLUSIVE_CONFIGURATION_VALIDATORS_ATTR = "exclusive";
    private static final String VALIDATION_NOT_POSSIBLE = "Validation is not possible without specified valid runtime component and %s";
    /**
     * Pre-formatted message for the update and delete paths; the create path formats
     * VALIDATION_NOT_POSSIBLE with its own suffix.
     */
    private static final String VALIDATION_NOT_POSSIBLE_CONFIGURATION_INSTANCE = String.format(VALIDATION_NOT_POSSIBLE,
            "configuration instance!");

    /**
     * Registered configuration validators list is sorted by {@link ConfigurationValidatorsComparator} before execution
     */
    private static final ConfigurationValidatorsComparator<ConfigurationValidator> CONFIGURATION_VALIDATOR_COMPARATOR = new ConfigurationValidatorsComparator<>();

    /**
     * Configuration validators per runtime component and configuration type
     */
    private ServiceRegistry<ConfigurationValidator> configurationValidators;

    /**
     * The associated key provider
     */
    private ConfigurationKeyProvider keyProvider = new ConfigurationKeyProvider();

    public ValidationServiceImpl() {
        // The registry is created untyped and cast to the typed field. keyProvider is already set
        // here because field initialisers run before the constructor body.
        configurationValidators = (ServiceRegistry) new ServiceRegistryImpl(keyProvider);
    }

    /**
     * Get all {@link ConfigurationValidator}'s associated with a given runtime component id and configuration type id.
     *
     * @param runtimeComponentId not <code>null</code>
     * @param configurationTypeId not <code>null</code>
     * @return a non null collection of validators. The returned validators are sorted in order of precedence
     */
    private Collection<ConfigurationValidator> getConfigurationValidators(String runtimeComponentId, String configurationTypeId) {
        // Fails fast with IllegalArgumentException when either id is null, before a lookup key is
        // built from them.
        assertArguments(runtimeComponentId, configurationTypeId);

        // The lookup key comes from the same key provider that was passed to the registry, and the
        // comparator sets the order of the returned components.
        Collection<ServiceComponent<ConfigurationValidator>> configurationValidatorsComponents = configurationValidators
                .findServiceComponents(keyProvider.createUniqueId(runtimeComponentId, configurationTypeId), CONFIGURATION_VALIDATOR_COMPARATOR);

        // Example: with A, B and C registered and only B exclusive, only B runs. With A and B both
        // exclusive, both run and C is skipped.
        Collection<ConfigurationValidator> exclusiveValidators = getExclusiveValidators(configurationValidatorsComponents);

        if (!exclusiveValidators.isEmpty()) {
            exclusiveValidators.forEach(v -> logger.debug("Configuration validator registered with \"exclusive\" attribute found : {} ", v.getClass().getName()));
            return exclusiveValidators;
        }

        logger.debug("Configuration validators registered with attribute \"exclusive\" are not found");

        // When no validator is exclusive, every matching validator runs. When nothing is
        // registered for the key, the list is empty and validate returns no messages.
        return configurationValidatorsComponents.stream().map(ServiceComponent::getService).collect(Collectors.toList());
    }

    private void assertArguments(String runtimeComponentId, String configurationTypeId) {
        if (runtimeComponentId == null || configurationTypeId == null) {
            // The message text is looked up in the resources tied to ConfigurationServiceImpl, not
            // this class.
            String exceptionMsg = Resources.getMessage("SPMCFGE0006", ConfigurationServiceImpl.class);
            throw new IllegalArgumentException(exceptionMsg);
        }
    }

    private List<ConfigurationValidator> getExclusiveValidators(Collection<ServiceComponent<ConfigurationValidator>> configurationValidatorsComponents) {
        // Only key presence is tested, so a registration property of exclusive=false still counts
        // as exclusive.
        return configurationValidatorsComponents.stream().filter(c -> c.getProperties().containsKey(EXCLUSIVE_CONFIGURATION_VALIDATORS_ATTR)).map(
                ServiceComponent::getService).collect(Collectors.toList());
    }

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType,
            Object configuration, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        // The configuration object itself is not checked and may reach the validators as null.
        if (runtimeComponent == null || configurationType == null) {
            throw new IllegalArgumentException(String.format(VALIDATION_NOT_POSSIBLE, "configuration type!"));
        }

        ConfigurationValidatorMethodCaller validator = new ValidateNewConfiguration(runtimeComponent, configurationType, configuration);

        try {
            return validate(validator, runtimeComponent.getId(), configurationType.getId(), securityContext);
        } catch (ConfigurationValidationException e) {
            // A create has no existing instance to report, so one is built from the component and
            // type id, with "N/A" and two nulls filling the remaining arguments. Only
            // ConfigurationValidationException is rewrapped; other exceptions pass through
            // unchanged.
            throw new ConfigurationValidationException(
                    ConfigurationFactory.createConfigurationInstance(runtimeComponent, configurationType.getId(), "N/A", null, null), "CREATE", e);
        }
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration, Object currentConfiguration,
            ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        // The current configuration is required for an update, but the new configuration may be
        // null.
        if (runtimeComponent == null || configurationInstance == null || currentConfiguration == null) {
            throw new IllegalArgumentException(VALIDATION_NOT_POSSIBLE_CONFIGURATION_INSTANCE);
        }

        // The constructor takes the current configuration before the new one, the reverse of this
        // method's parameter order.
        ConfigurationValidatorMethodCaller validator = new ValidateExistingConfiguration(runtimeComponent, configurationInstance, currentConfiguration, configuration);

        try {
            // The type id is read from the instance, so the validators registered for that
            // instance's type are selected.
            return validate(validator, runtimeComponent.getId(), configurationInstance.getConfigurationTypeId(), securityContext);
        } catch (ConfigurationValidationException e) {
            throw new ConfigurationValidationException(configurationInstance, "UPDATE", e);
        }
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
            Object currentConfiguration, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        if (runtimeComponent == null || configurationInstance == null || currentConfiguration == null) {
            throw new IllegalArgumentException(VALIDATION_NOT_POSSIBLE_CONFIGURATION_INSTANCE);
        }

        ConfigurationValidatorMethodCaller validator = new ValidateDeleteConfiguration(runtimeComponent, configurationInstance, currentConfiguration);

        try {
            // A null security context is passed here; the securityContext parameter is not used on
            // the delete path.
            return validate(validator, runtimeComponent.getId(), configurationInstance.getConfigurationTypeId(), null);
        } catch (ConfigurationValidationException e) {
            throw new ConfigurationValidationException(configurationInstance, "DELETE", e);
        }
    }

    /**
     * Calls the corresponding methods from the {@link ConfigurationValidator}'s.
     *
     * @param validator not <code>null</code>
     * @return a non null collection of {@link ValidationMessage}'s
     *
     * @throws ConfigurationValidationException is thrown if the configuration to be validated is not valid
     */
    private Collection<ValidationMessage> validate(ConfigurationValidatorMethodCaller validator, String runtimeComponentId, String configurationTypeId,
            ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
        // A fresh handler per call keeps the messages of separate validations apart.
        ValidationMessageHandler messageHandler = new ValidationMessageHandler();
        Collection<ConfigurationValidator> configurationValidators = getConfigurationValidators(runtimeComponentId, configurationTypeId);

        for (ConfigurationValidator configurationValidator : configurationValidators) {
            // A validator returning null adds nothing. A validator throwing
            // ConfigurationValidationException ends the loop, and the messages gathered so far are
            // discarded.
            messageHandler.addValidationMessages(validator.callMethod(configurationValidator, securityContext));
        }
        // getResult returns a new list, so callers may modify it without touching the handler.
        return messageHandler.getResult();
    }

    /**
     * Add a new {@link ConfigurationValidator}.
     *
     * @param configurationValidator not <code>null</code>
     * @param properties the registration properties of the validator
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationValidator")
    public void addConfigurationValidator(ConfigurationValidator configurationValidator, Map<String, String> properties) {
        // With the dynamic policy, OSGi may bind validators at any time while the service is
        // active. The registration properties go to the registry with the validator, and the
        // exclusive check later reads them.
        configurationValidators.add(configurationValidator, properties);
    }

    /**
     * Remove an existing {@link ConfigurationValidator}.
     *
     * @param configurationValidator not <code>null</code>
     * @param properties the registration properties of the validator
     */
    public void removeConfigurationValidator(ConfigurationValidator configurationValidator, Map<String, String> properties) {
        // Named as the unbind method in the @Reference above, so OSGi calls it when a bound
        // validator service goes away.
        configurationValidators.remove(configurationValidator, properties);
    }
}
