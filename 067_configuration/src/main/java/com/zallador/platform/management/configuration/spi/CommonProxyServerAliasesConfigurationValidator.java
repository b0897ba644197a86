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
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This configuration validator validates configuration instances of configuration type 'Common Proxy server
 * configuration'
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-PROXY" })
public class CommonProxyServerAliasesConfigurationValidator implements ConfigurationValidator {
    public static final String PROTOCOL_HTTP = "HTTP";
    public static final String PROTOCOL_HTTPS = "HTTPS";
    public static final String PROTOCOL_FTP = "FTP";
    public static final String PROTOCOL_SOCKS = "SOCKS";
    public static final String PROTOCOL_ALL = "ALL";

    /**
     * Evaluates to "COMMON-PROXY-ALL", the id of the single instance that
     * validateDeleteConfiguration refuses to delete.
     */
    private static final String ALL_INSTANCE_ID = String.format("%s-%s", "COMMON-PROXY", PROTOCOL_ALL);

    /**
     * Protocols are matched exactly and case-sensitively against these five names, so "http" is
     * rejected while "HTTP" passes.
     */
    private static final Set<String> VALID_PROTOCOLS = new HashSet<String>();

    private static final String NULL_VALUE_MESSAGEID = "SPMCFGE0003";
    private static final String NULL_ELEMENT_MESSAGEID = "SPMCFGE0176";
    private static final String INVALID_ALIAS_MESSAGEID = "SPMCFGE0175";

    private static final String DUPLICATE_ALIAS_MESSAGEID = "SPMCFGE0177";
    private static final String INVALID_PROTOCOL_MESSAGEID = "SPMCFGE0178";
    private static final String INVALID_HOST_MESSAGEID = "SPMCFGE0179";
    private static final String ERROR_INSTANCES_READ_MESSAGE_ID = "SPMCFGE0180";
    private static final String CANNOT_DELETE_MESSAGE_ID = "SPMCFGE0194";

    static {
        VALID_PROTOCOLS.add(PROTOCOL_ALL);
        VALID_PROTOCOLS.add(PROTOCOL_FTP);
        VALID_PROTOCOLS.add(PROTOCOL_HTTP);
        VALID_PROTOCOLS.add(PROTOCOL_HTTPS);
        VALID_PROTOCOLS.add(PROTOCOL_SOCKS);
    }

    private ConfigurationService configurationService;

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {

        // No old configuration exists for a new instance, so any stored alias with the same name
        // is reported as a duplicate.
        Collection<ValidationMessage> errors = validateConfiguration((Proxy) newConfiguration, null, runtimeComponent);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
                    throws ConfigurationValidationException {

        // The old configuration is passed as the excluded one, so an update that keeps its own
        // alias is not reported as a duplicate of itself.
        Collection<ValidationMessage> errors = validateConfiguration((Proxy) newConfiguration, (Proxy) oldConfiguration,
                runtimeComponent);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {

        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

        // Only the protocol-ALL instance is protected; every other instance can be deleted with no
        // errors.
        if (configurationInstance.getId().equals(ALL_INSTANCE_ID)) {
            errors.add(constructValidationErrorMessage(CANNOT_DELETE_MESSAGE_ID));
        }

        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Performs the necessary validations on the specified configuration instance.
     *
     * @param configuration
     *            configuration instance to validate
     * @param excluded
     *            should be null in case of a new configuration. In case of an existing configuration the configuration
     *            instance which should be excluded from validation - usually the represented by a configuration object
     * @return result of the validation
     */
    private Collection<ValidationMessage> validateConfiguration(Proxy configuration, Proxy excluded,
            RuntimeComponent runtimeComponent) {
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

        // The null checks run first so that the later steps can read protocol and host without
        // checking them again.
        checkForNulls(configuration, errors);
        // proceed with the next level validations
        // only in case the top level configuration object is not null
        if (errors.isEmpty()) {
            validateAliases(configuration, runtimeComponent, errors, excluded);
        }
        return errors;
    }

    /**
     * A null configuration gives one message. A null protocol or a null host gives the same single
     * message, whichever one is missing. The alias is not checked here.
     */
    private void checkForNulls(Proxy newConfiguration, Collection<ValidationMessage> errors) {
        if (null == newConfiguration) {
            errors.add(constructValidationErrorMessage(NULL_VALUE_MESSAGEID));
        } else if ((null == newConfiguration.getProtocol()) || (null == newConfiguration.getHost())) {
            errors.add(constructValidationErrorMessage(NULL_ELEMENT_MESSAGEID));
        }
    }

    private void validateAliases(Proxy newConfiguration, RuntimeComponent runtimeComponent,
            Collection<ValidationMessage> errors, Proxy excluded) {
        // When checkRequiredFields returns false, the invalid-alias message is added only if the
        // alias itself is invalid.
        if (checkRequiredFields(newConfiguration, errors)) {
            checkForDuplicateAlias(newConfiguration, runtimeComponent, errors, excluded);
        } else if (!AliasValidator.isValid(newConfiguration.getAlias())) {
            // 1st - at least alias field must be populated, otherwise do not proceed
            errors.add(constructValidationErrorMessage(INVALID_ALIAS_MESSAGEID));
        }
    }

    /**
     * Checks if the mandatory fields:
     * <ul>
     * <li>alias
     * <li>protocol
     * <li>host
     * </ul>
     * in the specified configuration are valid.
     *
     * @param configuration
     *            the configuration to check for mandatory fields
     * @param exceptions
     *            validation result
     * @return true - if the mandatory fields are populated, false otherwise
     */
    private boolean checkRequiredFields(Proxy configuration, Collection<ValidationMessage> exceptions) {
        // Protocol and host are checked only once the alias is valid. Their messages are gathered
        // separately and merged only when at least one exists, which also turns the result to
        // false.
        boolean result = AliasValidator.isValid(configuration.getAlias());
        if (result) {
            Collection<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
            validateProtocol(configuration, validationMessages);
            validateHost(configuration, validationMessages);
            if (!validationMessages.isEmpty()) {
                result = false;
                exceptions.addAll(validationMessages);
            }
        } // do not validate other fields unless the alias field is populated
          // to avoid double messages / e.g. null - messages when validating a new - not yet created configuration
        return result;
    }

    /**
     * Checks the uniqueness of the alias name for the specified configuration. In case there is already another
     * instance
     * with the same name - an violation message is added to the exceptions.
     *
     * @param newConfiguration
     *            the configuration containing the name to check
     * @param runtimeComponent
     *            the runtime component for which we will check for name duplicates
     * @param errors
     *            validation result
     * @param excluded
     *            the configuration instance which should be excluded from validation - usually the represented by a
     *            configuration object
     */
    private void checkForDuplicateAlias(Proxy newConfiguration, RuntimeComponent runtimeComponent,
            Collection<ValidationMessage> errors, Proxy excluded) {

        // An alias is a duplicate when a stored COMMON-PROXY instance already uses it and it
        // differs from the excluded alias. For example, renaming "p1" to an existing "p2" is
        // rejected, while keeping "p1" passes. If the lookup fails, aliasExists returns false and
        // only the read-error message is added.
        if (aliasExists(runtimeComponent, newConfiguration.getAlias(), errors)
                && ((null == excluded) || (!newConfiguration.getAlias().equals(excluded.getAlias())))) {
            errors.add(constructValidationErrorMessage(DUPLICATE_ALIAS_MESSAGEID));
        }
    }

    /**
     * Checks if there is already a functional alias registered with specified alias name.
     *
     * @param runtimeComponent
     *            checked runtime component
     * @param alias
     *            checked alias
     * @param errors
     *            validation result
     * @return true if there is already a registered functional alias with the specified name and false otherwise
     */
    private boolean aliasExists(RuntimeComponent runtimeComponent, String alias, Collection<ValidationMessage> errors) {
        boolean result = false;
        // No instance is passed for exclusion here; the excluded configuration is handled by the
        // alias comparison in checkForDuplicateAlias.
        Collection<Proxy> registeredAliases = getProxyAliases(runtimeComponent, errors, null);
        for (Proxy registeredProxy : registeredAliases) {
            // The comparison is exact and case-sensitive, and the search stops at the first match.
            if (alias.equals(registeredProxy.getAlias())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Validate and add validation errors in case configuration object has invalid protocol value set.
     *
     * @param newConfiguration
     *            configuration to validate
     * @param result
     *            list of errors to add to in case or errors
     *
     */
    private void validateProtocol(Proxy newConfiguration, Collection<ValidationMessage> result) {
        String protocol = newConfiguration.getProtocol();
        // Protocol cannot be null at this point because checkForNulls already stopped that case.
        if (!VALID_PROTOCOLS.contains(protocol)) {
            result.add(constructValidationErrorMessage(INVALID_PROTOCOL_MESSAGEID));
        }
    }

    /**
     * Validate and add validation errors in case configuration object has a blank host value set.
     *
     * @param newConfiguration
     *            configuration to validate
     * @param result
     *            list of errors to add to in case or errors
     *
     */
    private void validateHost(Proxy newConfiguration, Collection<ValidationMessage> result) {

        String host = newConfiguration.getHost();

        // Host is non-null here because of checkForNulls, and a host made only of whitespace, such
        // as "  ", is rejected.
        if (host.trim().isEmpty()) {
            result.add(constructValidationErrorMessage(INVALID_HOST_MESSAGEID));
        }
    }

    /**
     * Returns the already registered proxy aliases for the specified runtime component.
     *
     * @param runtimeComponent
     *            the runtime component for which we need to be retrieved the registered aliases
     * @param errors
     *            validation result collection
     * @param excludedConfigurationInstance
     *            configuration instance which should be excluded from validation - usually the represented by a
     *            configuration object
     * @return registered proxy aliases or empty collection in case of error retrieved
     */
    private Collection<Proxy> getProxyAliases(RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors,
            ConfigurationInstance excludedConfigurationInstance) {
        Collection<Proxy> result = new ArrayList<Proxy>();
        try {
            // All instances of the runtime component are read, and only those of type COMMON-PROXY
            // are kept. Any aliases loaded before a failure are still returned.
            Collection<ConfigurationInstance> configurationInstances = configurationService
                    .getConfigurationInstances(runtimeComponent.getId());
            for (ConfigurationInstance ci : configurationInstances) {
                if (!"COMMON-PROXY".equals(ci.getConfigurationTypeId())) {
                    // if not the required configuration type id, check the next
                    continue;
                }
                // check if the configuration instance is excluded
                if (ValidatorTools.isExcludedConfigurationInstance(excludedConfigurationInstance, ci)) {
                    // if excluded, check the next
                    continue;
                }
                // finally load the configuration instance
                // at this point we have the configuration instance we're looking for
                Proxy proxySettings = (Proxy) configurationService.loadConfiguration(ci.getRuntimeComponentId(),
                        ci.getId(), ConfigurationStatus.CURRENT);
                if (proxySettings != null) {
                    result.add(proxySettings);
                }
            }
        } catch (PlatformManagerException | IOException ex) {
            handleConfigurationInstancesFetchException(errors);
        }
        return result;
    }

    /**
     * Infrastructure function providing generic error handling for exceptions thrown during the process of
     * fetching the already registered aliases.
     *
     * @param errors
     *            messages container
     */
    private void handleConfigurationInstancesFetchException(Collection<ValidationMessage> errors) {
        errors.add(constructValidationErrorMessage(ERROR_INSTANCES_READ_MESSAGE_ID));
    }

    private ValidationMessage constructValidationErrorMessage(String messageID) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageID), messageID);
    }

    // INFRASTRUCTURE FUNCTIONS
    // resolves the message for the given key using the resources of this class
    private String getMessage(String messageId) {
        // Message text is looked up in the resources of this class, and the message id travels
        // with it.
        return Resources.getMessage(messageId, CommonProxyServerAliasesConfigurationValidator.class);
    }

    // SERVICE SETTERS
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
        this.configurationService = service;
    }

    public void unsetConfigurationService(ConfigurationService service) {
        // The reference is cleared only when the passed service is the one currently held. Alias
        // lookups need a service to be set again before they can run.
        if (this.configurationService == service) {
            this.configurationService = null;
        }
    }

}
