package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.componentendpointsettings.Auth;
import com.zallador.platform.management.configuration.common.types.componentendpointsettings.AuthType;
import com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.common.types.keystore.Truststore;
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * A validator for a common endpoint configuration type {@link com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint} .
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-COMPONENT-ENDPOINTS" })
public class CommonComponentEndpointsConfigurationValidator implements ConfigurationValidator {

    /**
     * Resource-bundle keys for each rule below; getMessage falls back to the key itself when no
     * text is found.
     */
    private static final String NULL_VALUE_MESSAGEID = "SPMCFGE0003";
    private static final String INVALID_ALIAS_MESSAGEID = "SPMCFGE0183";
    private static final String DUPLICATE_ALIAS_MESSAGEID = "SPMCFGE0184";
    private static final String NOT_EXISTING_PROXY_ALIAS_MESSAGEID = "SPMCFGE0186";
    private static final String NOT_EXISTING_KEYSTORE_ALIAS_MESSAGEID = "SPMCFGE0187";
    private static final String NOT_EXISTING_TRUSTSTORE_ALIAS_MESSAGEID = "SPMCFGE0188";
    private static final String NULL_OR_EMPTY_BASIC_AUTH_USER_MESSAGEID = "SPMCFGE0189";
    private static final String KEY_DEF_AND_ALIAS_MESSAGEID = "SPMCFGE0190";
    private static final String TRUST_DEF_AND_ALIAS_MESSAGEID = "SPMCFGE0191";
    private static final String ERROR_INSTANCES_READ_MESSAGE_ID = "SPMCFGE0185";
    /**
     * Set by setConfigurationService and cleared by unsetConfigurationService; every alias lookup
     * below reads instances through it.
     */
    private volatile ConfigurationService configurationService;

    /**
     * Validates new {@link com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint}
     * 
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param configurationType
     * {@link ConfigurationType}
     * @param newConfiguration
     * New endpoint configuration
     * @return A collection of validation messages
     * @throws ConfigurationValidationException
     * */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType,
        Object newConfiguration) throws ConfigurationValidationException {

        // A null configuration passes the cast and becomes a single null-value message in
        // validateConfiguration.
        final Endpoint configuration = (Endpoint) newConfiguration;
        // No excluded endpoint, so every stored endpoint alias counts as a possible duplicate.
        final Collection<ValidationMessage> errors = validateConfiguration(configuration, null, runtimeComponent);

        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Validates existing {@link com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint}
     * 
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param configurationInstance
     * {@link ConfigurationInstance}
     * @param oldConfiguration
     * Old endpoint configuration
     * @param newConfiguration
     * New endpoint configuration
     * @return A collection of validation messages
     * @throws ConfigurationValidationException
     * */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
        Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
        final Endpoint configuration = (Endpoint) newConfiguration;
        final Endpoint oldConfigurationEndpoint = (Endpoint) oldConfiguration;

        // The old configuration is passed as excluded so an edited endpoint that keeps its alias
        // does not collide with its own stored copy.
        final Collection<ValidationMessage> errors = validateConfiguration(configuration, oldConfigurationEndpoint, runtimeComponent);

        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Validates deletion of existing {@link com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint}
     * 
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param configurationInstance
     * {@link ConfigurationInstance}
     * @param configuration
     * endpoint configuration
     * @return A collection of validation messages
     * @throws ConfigurationValidationException
     * */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance,
        Object configuration) throws ConfigurationValidationException {

        // Deleting an endpoint is always allowed.
        return Collections.emptyList();
    }

    /**
     * Validates new or old {@link com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint}
     * 
     * @param configuration
     * New endpoint configuration
     * @param excluded
     * Old endpoint configuration, if any
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @return A collection of validation messages
     * */
    private Collection<ValidationMessage> validateConfiguration(Endpoint configuration, Endpoint excluded, RuntimeComponent runtimeComponent) {

        final Collection<ValidationMessage> errors = new ArrayList<>();

        // Return at once so the checks below never dereference a null endpoint.
        if (null == configuration) {
            errors.add(constructValidationErrorMessage(NULL_VALUE_MESSAGEID));
            return errors;
        }

        // Each check appends on its own, so one call can report several problems; the order of
        // calls fixes the order of messages.
        validateAlias(configuration, runtimeComponent, errors, excluded);
        validateProxyAlias(configuration, runtimeComponent, errors);
        validateUser(configuration, errors);
        validateKeystore(configuration, runtimeComponent, errors);
        validateTruststore(configuration, runtimeComponent, errors);
        return errors;
    }

    /**
     * Validates alias definition
     * 
     * @param endpoint
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param excluded
     * Old endpoint configuration, if any
     * @param errors
     * Collection for validation errors
     * */
    private void validateAlias(final Endpoint endpoint, final RuntimeComponent runtimeComponent, final Collection<ValidationMessage> errors,
        final Endpoint excluded) {
        // The duplicate search only runs for a valid alias, so a bad alias gives one message, not
        // two.
        if (!AliasValidator.isValid(endpoint.getAlias())) {
            errors.add(constructValidationErrorMessage(INVALID_ALIAS_MESSAGEID));
        } else {
            checkForDuplicateAlias(endpoint, runtimeComponent, errors, excluded);
        }
    }

    /**
     * Validates alias duplicates
     * 
     * @param endpoint
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param excluded
     * Old endpoint configuration, if any
     * @param errors
     * Collection for validation errors
     * */
    private void checkForDuplicateAlias(final Endpoint endpoint, final RuntimeComponent runtimeComponent, final Collection<ValidationMessage> errors,
        final Endpoint excluded) {
        try {
            // All instances of the component are read, and only those whose type ID matches are
            // loaded.
            final Collection<ConfigurationInstance> configurationInstances = getConfigurationInstances(runtimeComponent.getId());
            for (final ConfigurationInstance ci : configurationInstances) {
                if (!isConfigurationType("COMMON-COMPONENT-ENDPOINTS", ci)) {
                    continue;
                }
                final Endpoint componentEndpoint = (Endpoint) loadConfiguration(ci);
                String currentComponentEndpointAlias = componentEndpoint.getAlias();
                // Any stored endpoint carrying the old alias is skipped, so renaming or keeping
                // the alias is never reported against itself.
                if (excluded != null && currentComponentEndpointAlias.equals(excluded.getAlias())) {
                    continue;
                }
                if (currentComponentEndpointAlias.equals(endpoint.getAlias())) {
                    errors.add(constructValidationErrorMessage(DUPLICATE_ALIAS_MESSAGEID));
                    // Stop at the first match so at most one duplicate message is added.
                    break;
                }
            }
        } catch (PlatformManagerException e) {
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException e) {
            handleConfigurationInstancesFetchException(errors);
        }
    }

    /**
     * Validates proxy alias
     * 
     * @param configuration
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param errors
     * Collection for validation errors
     * */
    private void validateProxyAlias(final Endpoint configuration, final RuntimeComponent runtimeComponent,
        final Collection<ValidationMessage> errors) {
        // Only a null proxy alias is skipped; an empty string still has to match an existing proxy
        // alias.
        if (!isProxyAliasProvided(configuration)) {
            return;
        }
        try {
            boolean isExistingProxyAlias = false;
            final Collection<ConfigurationInstance> configurationInstances = getConfigurationInstances(runtimeComponent.getId());
            for (final ConfigurationInstance ci : configurationInstances) {
                if (!isConfigurationType("COMMON-PROXY", ci)) {
                    continue;
                }
                final Proxy proxySettings = (Proxy) loadConfiguration(ci);
                // Exact, case-sensitive comparison with each COMMON-PROXY alias.
                if (configuration.getTransport().getProxyAlias().equals(proxySettings.getAlias())) {
                    isExistingProxyAlias = true;
                    break;
                }
            }
            // Also reported when the component has no proxy configuration at all.
            if (!isExistingProxyAlias) {
                errors.add(constructValidationErrorMessage(NOT_EXISTING_PROXY_ALIAS_MESSAGEID));
            }
        } catch (PlatformManagerException e) {
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException e) {
            handleConfigurationInstancesFetchException(errors);
        }
    }

    /**
     * Validates keystore
     * 
     * @param configuration
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param errors
     * Collection for validation errors
     * */
    private void validateKeystore(final Endpoint configuration, final RuntimeComponent runtimeComponent,
        final Collection<ValidationMessage> errors) {
        boolean isKeystoreAliasProvided = isKeystoreAliasProvided(configuration);
        boolean isKeystoreDefinitionProvided = isKeystoreDefinitionProvided(configuration);
        // Both alias and definition give an error, yet the alias is still looked up below and may
        // add a second message.
        if (isKeystoreAliasProvided && isKeystoreDefinitionProvided) {
            errors.add(constructValidationErrorMessage(KEY_DEF_AND_ALIAS_MESSAGEID));
        }
        if (isKeystoreAliasProvided) {
            validaKeystoreAlias(configuration, runtimeComponent, errors);
        }
    }

    /**
     * Validates keystore alias against every keystore of each keystore configuration
     * 
     * @param configuration
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param errors
     * Collection for validation errors
     * */
    private void validaKeystoreAlias(final Endpoint configuration, final RuntimeComponent runtimeComponent,
        final Collection<ValidationMessage> errors) {
        try {
            boolean isExistingKeystoreAlias = false;
            final Collection<ConfigurationInstance> configurationInstances = getConfigurationInstances(runtimeComponent.getId());
            for (final ConfigurationInstance ci : configurationInstances) {
                if (!isConfigurationType("COMMON-KEYSTORES", ci)) {
                    continue;
                }

                final KeystoreTruststoreSettings keystoreTruststoreSettings = (KeystoreTruststoreSettings) loadConfiguration(ci);
                final Iterator<Keystore> keystoreIterator = keystoreTruststoreSettings.getKeystore().iterator();
                // Every keystore of each instance is compared. An instance with no keystores is
                // passed over.
                while (!isExistingKeystoreAlias && keystoreIterator.hasNext()) {
                    if (configuration.getAuth().getKeystoreAlias().equals(keystoreIterator.next().getAlias())) {
                        isExistingKeystoreAlias = true;
                    }
                }
                if (isExistingKeystoreAlias) {
                    break;
                }
            }
            if (!isExistingKeystoreAlias) {
                errors.add(constructValidationErrorMessage(NOT_EXISTING_KEYSTORE_ALIAS_MESSAGEID));
            }
        } catch (PlatformManagerException e) {
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException e) {
            handleConfigurationInstancesFetchException(errors);
        }
    }

    /**
     * Validates truststore
     * 
     * @param configuration
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param errors
     * Collection for validation errors
     * */
    private void validateTruststore(final Endpoint configuration, final RuntimeComponent runtimeComponent,
        final Collection<ValidationMessage> errors) {
        boolean isTruststoreAliasProvided = isTruststoreAliasProvided(configuration);
        boolean isTruststoreDefinitionProvided = isTruststoreDefinitionProvided(configuration);
        if (isTruststoreAliasProvided && isTruststoreDefinitionProvided) {
            errors.add(constructValidationErrorMessage(TRUST_DEF_AND_ALIAS_MESSAGEID));
        }
        if (isTruststoreAliasProvided) {
            validateTruststoreAlias(configuration, runtimeComponent, errors);
        }
    }

    /**
     * Validates truststore alias against every truststore of each truststore configuration
     * 
     * @param configuration
     * New endpoint configuration
     * @param runtimeComponent
     * {@link RuntimeComponent}
     * @param errors
     * Collection for validation errors
     * */
    private void validateTruststoreAlias(final Endpoint configuration, final RuntimeComponent runtimeComponent,
        final Collection<ValidationMessage> errors) {
        try {
            boolean isExistingTruststoreAlias = false;
            final Collection<ConfigurationInstance> configurationInstances = getConfigurationInstances(runtimeComponent.getId());
            for (final ConfigurationInstance ci : configurationInstances) {
                if (!isConfigurationType("COMMON-TRUSTSTORES", ci)) {
                    continue;
                }

                final KeystoreTruststoreSettings keystoreTruststoreSettings = (KeystoreTruststoreSettings) loadConfiguration(ci);
                final Iterator<Truststore> truststoreIterator = keystoreTruststoreSettings.getTruststore().iterator();
                // As with keystores, every truststore of each instance counts, and an
                // empty list is passed over.
                while (!isExistingTruststoreAlias && truststoreIterator.hasNext()) {
                    if (configuration.getEncryption().getTruststoreAlias().equals(truststoreIterator.next().getAlias())) {
                        isExistingTruststoreAlias = true;
                    }
                }
                if (isExistingTruststoreAlias) {
                    break;
                }
            }
            if (!isExistingTruststoreAlias) {
                errors.add(constructValidationErrorMessage(NOT_EXISTING_TRUSTSTORE_ALIAS_MESSAGEID));
            }
        } catch (PlatformManagerException e) {
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException e) {
            handleConfigurationInstancesFetchException(errors);
        }
    }

    /**
     * Checks configuration type
     * 
     * @param configurationType
     * Checked configuration type
     * @param configurationInstance
     * Checked configuration instance
     * 
     * @return <code>true</code> if configuration instance is of given type
     * */
    private boolean isConfigurationType(final String configurationType, final ConfigurationInstance configurationInstance) {
        // A null type never matches; the comparison is exact and case-sensitive.
        return (configurationType != null && configurationType.equals(configurationInstance.getConfigurationTypeId()));
    }

    /**
     * Loads the current configuration of a configuration instance
     * 
     * @param configurationInstance
     * {@link ConfigurationInstance}
     * 
     * @return {@link Object}
     * */
    private Object loadConfiguration(final ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
        // Aliases are compared against the CURRENT state of each instance.
        return configurationService.loadConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getId(), ConfigurationStatus.CURRENT);
    }

    /**
     * Checks if keystore alias provided
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if keystore alias is provided
     * */
    private boolean isKeystoreAliasProvided(Endpoint configuration) {
        if (isNullAuth(configuration)) {
            return false;
        }

        // An empty keystore alias counts as not provided, so it is neither looked up nor in
        // conflict with a definition.
        return !isNullOrEmpty(configuration.getAuth().getKeystoreAlias());
    }

    /**
     * Checks if keystore definition provided
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if keystore definition is provided
     * */
    private boolean isKeystoreDefinitionProvided(Endpoint configuration) {
        if (isNullAuth(configuration)) {
            return false;
        }

        // Any non-null definition counts as provided, whatever its content.
        return null != configuration.getAuth().getKeystoreDefinition();
    }

    /**
     * Checks if authorization definition is missing
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if configuration or authorization definition is missing
     * */
    private boolean isNullAuth(Endpoint configuration) {
        return configuration == null || configuration.getAuth() == null;
    }

    /**
     * Checks if proxy alias provided
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if proxy alias is provided
     * */
    private boolean isProxyAliasProvided(Endpoint configuration) {
        // Unlike keystore and truststore aliases, an empty proxy alias counts as provided.
        return configuration != null && configuration.getTransport() != null && configuration.getTransport().getProxyAlias() != null;
    }

    /**
     * Checks if truststore definition provided
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if truststore definition is provided
     * */
    private boolean isTruststoreDefinitionProvided(Endpoint configuration) {
        if (isNullEncryption(configuration)) {
            return false;
        }

        return null != configuration.getEncryption().getTruststoreDefinition();
    }

    /**
     * Checks if truststore alias provided
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if truststore alias provided
     * */
    private boolean isTruststoreAliasProvided(Endpoint configuration) {
        if (isNullEncryption(configuration)) {
            return false;
        }

        // An empty truststore alias counts as not provided.
        return !isNullOrEmpty(configuration.getEncryption().getTruststoreAlias());
    }

    /**
     * Checks if encryption definition is missing
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if configuration or encryption definition is missing
     * */
    private boolean isNullEncryption(Endpoint configuration) {
        return configuration == null || configuration.getEncryption() == null;
    }

    /**
     * Checks if string value is missing
     * 
     * @param string
     * Validated string
     * 
     * @return <code>true</code> if string is null or empty
     * */
    private boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Validates basic authorization settings
     * 
     * @param configuration
     * Validated configuration
     * @param errors
     * Collection for validation errors
     * */
    private void validateUser(final Endpoint configuration, final Collection<ValidationMessage> errors) {
        if (isNullOrEmptyUserForBasicAuth(configuration)) {
            errors.add(constructValidationErrorMessage(NULL_OR_EMPTY_BASIC_AUTH_USER_MESSAGEID));
        }
    }

    /**
     * Loads all configuration instances for component
     * 
     * @param runtimeComponentId
     * Runtime component ID
     * 
     * @return Collection of {@link ConfigurationInstance}
     * @throws PlatformManagerException
     * @throws IOException
     * */
    private Collection<ConfigurationInstance> getConfigurationInstances(final String runtimeComponentId) throws IOException, PlatformManagerException {
        return configurationService.getConfigurationInstances(runtimeComponentId);
    }

    /**
     * Checks if user is missing for basic authorization
     * 
     * @param configuration
     * Validated configuration
     * 
     * @return <code>true</code> if basic authorization is set without a user
     * */
    private boolean isNullOrEmptyUserForBasicAuth(final Endpoint configuration) {
        final Auth auth = configuration.getAuth();
        // Only BASIC authentication requires a user; any other type, or no auth block, accepts a
        // missing user.
        return null != auth && AuthType.BASIC == auth.getType() && isNullOrEmpty(auth.getUser());
    }

    /**
     * Constructs a configuration validation message.
     * 
     * @param messageID
     *            String message ID.
     * 
     * @return A configuration validation message.
     */
    private ValidationMessage constructValidationErrorMessage(final String messageID) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageID), messageID);
    }


    /**
     * Retrieves a message by the given message ID from the configuration messages' repository
     * [SPMCFG*.properties]
     * 
     * @param messageId
     *            String message ID to be retrieved
     * @return Localized String message if found in the bundle file, otherwise the message ID
     */
    private String getMessage(final String messageId) {
        return Resources.getMessage(messageId, CommonComponentEndpointsConfigurationValidator.class);
    }


    /**
     * Used for both PlatformManagerException and IOException, so the two failures produce the same
     * message.
     */
    private void handleConfigurationInstancesFetchException(Collection<ValidationMessage> validationMessageCollection) {
        validationMessageCollection.add(constructValidationErrorMessage(ERROR_INSTANCES_READ_MESSAGE_ID));
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
        configurationService = service;
    }

    /**
     * Clears the service only if the instance passed in is the one currently bound.
     */
    public void unsetConfigurationService(ConfigurationService service) {
        if (configurationService == service) {
            configurationService = null;
        }
    }
}
