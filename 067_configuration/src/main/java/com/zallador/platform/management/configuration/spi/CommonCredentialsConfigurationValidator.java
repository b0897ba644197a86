package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.InvalidConfigurationInstanceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.commoncredentials.CommonCredentials;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The validator of COMMON-CREDENTIALS configuration type.<p>
 * During new configuration instance creation is validated alias against existing instances.<p>
 * When existing configuration is changed alias cannot be changed.<p>
 * In both cases is checked if path to private key/known hosts file is correct.<p>
 * For existing instances is validated updated configuration, for new instances is validated creation configuration.<p>
 * Instance deletion is not validated.<p>
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-CREDENTIALS" })
public class CommonCredentialsConfigurationValidator implements ConfigurationValidator {
    /**
     * Logger reference
     */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonCredentialsConfigurationValidator.class);

    /**
     * The message id for null coniguration
     */
    private static final String NULL_CONFIGURATION_MESSAGE_ID = "SPMCFGE0023";

    /**
     * The message id for empty userName
     */
    private static final String EMPTY_USER_NAME_MESSAGE_ID = "SPMCFGE0217";

    /**
     * The message id for empty alias
     */
    private static final String EMPTY_ALIAS_MESSAGE_ID = "SPMCFGE0218";

    /**
     * The message id for trying to change existing alias
     */
    private static final String CHANGE_ALIAS_MESSAGE_ID = "SPMCFGE0219";

    /**
     * The message id for adding new configuration with already existing alias
     */
    private static final String EXISTING_ALIAS_MESSAGE_ID = "SPMCFGE0220";

    /**
     * The message id for wrong path to file
     */
    private static final String INVALID_FILE_PATH_MESSAGE_ID = "SPMCFGE0221";

    /**
     * Prefix which is used for construction of id of any {@link ConfigurationInstance} of COMMON-CREDENTIALS type.
     */
    private static final String INSTANCE_ID_PREFIX = "COMMON-CREDENTIALS-";

    /**
     * AuthenticationType key for SSH authentication.
     */
    public static final String AUTH_TYPE_SSH = "SSH";

    /**
     * AuthenticationType key for authentication using no credentials.
     */
    private static final String AUTH_TYPE_NONE = "NONE";

    /**
     * The configuration service.
     */
    private AtomicReference<ConfigurationService> configurationService = new AtomicReference<ConfigurationService>();

    /**
     * Validates new COMMON-CREDENTIALS configuration.
     * @see ConfigurationValidator#validateNewConfiguration(com.zallador.platform.management.common.inventory.RuntimeComponent, com.zallador.platform.management.common.configuration.ConfigurationType, java.lang.Object)
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
        // The null check runs before the cast, so a null configuration fails with a validation
        // exception instead of reaching the property checks. A non-CommonCredentials object fails
        // the cast with ClassCastException.
        checkConfiguration(newConfiguration);

        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

        CommonCredentials commonCredentials = (CommonCredentials) newConfiguration;

        validateRequiredProperties(commonCredentials, errors);
        // The alias lookup runs even when validateRequiredProperties collected errors, so one call
        // can report both property errors and a duplicate alias.
        configurationAlreadyExists(commonCredentials, runtimeComponent, errors);

        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Validates existing COMMON-CREDENTIALS configuration. Alias must not be changed.
     * @param runtimeComponent the runtime component
     * @param configurationInstance the configurationInstance
     * @param oldConfiguration old configuration
     * @param newConfiguration new configuration
     * @return the collection of {@link ValidationMessage messages}
     * @throws ConfigurationValidationException the exception
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
        // Only the new configuration is null-checked; validateAliasChange reads the old one
        // without a check.
        checkConfiguration(newConfiguration);

        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

        CommonCredentials newCommonCredentialsConfiguration = (CommonCredentials) newConfiguration;
        CommonCredentials oldCommonCredentialsConfiguration = (CommonCredentials) oldConfiguration;

        validateRequiredProperties(newCommonCredentialsConfiguration, errors);
        // Updates are checked against the previous alias instead of against all existing
        // instances, so keeping the same alias is not reported as a duplicate.
        validateAliasChange(newCommonCredentialsConfiguration, oldCommonCredentialsConfiguration, errors);

        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * Does nothing.
     * @see ConfigurationValidator#validateDeleteConfiguration(com.zallador.platform.management.common.inventory.RuntimeComponent, com.zallador.platform.management.common.configuration.ConfigurationInstance, java.lang.Object)
     */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) {
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Validates required properties depending on the authentication type.
     * @param commonCredentials the {@link CommonCredentials COMMON-CREDENTIALS} configuration
     * @param errors collection to store the warnings
     */
    private void validateRequiredProperties(CommonCredentials commonCredentials, Collection<ValidationMessage> errors) throws ConfigurationValidationException {
        // Only SSH configurations have required properties; any other or null authentication type
        // passes this step with no messages.
        if (AUTH_TYPE_SSH.equals(commonCredentials.getAuthenticationType())) {
            // The private key errors are collected before validateAlias runs. An empty alias then
            // throws, so those collected messages are not returned.
            validatePrivateKey(commonCredentials, errors);
            // This is the one check here that throws instead of collecting, so an empty alias
            // makes the whole validation fatal.
            validateAlias(commonCredentials.getAlias());
            validateUserName(commonCredentials.getUserName(), errors);
            validateKnownHostsFile(commonCredentials, errors);
        }
    }

    /**
     * @param commonCredentials COMMON-CREDENTIALS configuration
     * @param errors collection to store the warnings
     */
    private void validateKnownHostsFile(CommonCredentials commonCredentials, Collection<ValidationMessage> errors) {
        String knownHostFilePath = commonCredentials.getKnownHosts();
        // A known hosts file is optional: a null or empty path skips the file check.
        if (!ValidatorTools.isNullOrEmpty(knownHostFilePath)) {
            isValidFilePath(commonCredentials.getKnownHosts(), errors, "known hosts");
        }
    }

    /**
     * Validates @alias param.
     * @param alias the value to be verified
     * @throws ConfigurationValidationException the exception
     */
    private void validateAlias(String alias) throws ConfigurationValidationException {
        if (ValidatorTools.isNullOrEmpty(alias)) {
            throw new ConfigurationValidationException(ValidatorTools.constructValidationErrorMessageCollection(
                    EMPTY_ALIAS_MESSAGE_ID, EMPTY_ALIAS_MESSAGE_ID));
        }
    }

    /**
     * Validates @newConfiguration 's alias against its old equivalent
     * @param newConfiguration the configuration to be verified
     * @param oldConfiguration the old configuration
     * @param errors collection to store the warnings
     */
    private void validateAliasChange(CommonCredentials newConfiguration, CommonCredentials oldConfiguration, Collection<ValidationMessage> errors) {
        String alias = oldConfiguration.getAlias();
        // An old configuration of type NONE has no alias to keep, so any new alias is accepted.
        if (!AUTH_TYPE_NONE.equals(oldConfiguration.getAuthenticationType())) {
            // The old alias must be non-null when the old type is anything but NONE.
            if (!alias.equals(newConfiguration.getAlias())) {
                errors.add(constructValidationErrorMessage(CHANGE_ALIAS_MESSAGE_ID, alias));
            }
        }
    }

    /**
     * Validates @commonCredentials against already existing COMMON-CREDENTIALS instances.
     * Corresponding warning is added to @errors, if already exists COMMON-CREDENTIALS configuration with same alias.
     * @param commonCredentials the COMMON-CREDENTIALS configuration
     * @param runtimeComponent the runtime component
     * @param errors collection to store the warnings
     */
    private void configurationAlreadyExists(CommonCredentials commonCredentials, RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors) {
        String alias = commonCredentials.getAlias();
        // NONE configurations skip the duplicate lookup. Every other type, including a null type,
        // is looked up by alias.
        if (!AUTH_TYPE_NONE.equals(commonCredentials.getAuthenticationType()) && validateExists(alias, runtimeComponent)) {
            errors.add(constructValidationErrorMessage(EXISTING_ALIAS_MESSAGE_ID, alias));
        }
    }

    /**
     * Validates username property
     * @param userName the user name
     * @param errors collection to store the warnings
     */
    private void validateUserName(String userName, Collection<ValidationMessage> errors) {
        // The username message takes no argument, so null is passed as the substitution.
        if (ValidatorTools.isNullOrEmpty(userName)) {
            errors.add(constructValidationErrorMessage(EMPTY_USER_NAME_MESSAGE_ID, null));
        }
    }

    /**
     * Validates the private key. If @commonCredentials does not contain privateKey property,
     * it validates privateKeyPath property
     * @param commonCredentials the {@link CommonCredentials COMMON-CREDENTIALS} configuration
     * @param errors collection to store the warnings
     */
    private void validatePrivateKey(CommonCredentials commonCredentials, Collection<ValidationMessage> errors) {
        // Inline key content takes precedence: the path is checked only when no key is given, and
        // an empty key still counts as given.
        if (commonCredentials.getPrivateKey() == null) {
            if (commonCredentials.getPrivateKeyPath() == null) {
                errors.add(constructValidationErrorMessage(INVALID_FILE_PATH_MESSAGE_ID, "private key"));
            } else {
                isValidFilePath(commonCredentials.getPrivateKeyPath(), errors, "private key");
            }
        }
    }

    /**
     * Validates the file path. If directories is used in file path, then directories must exist - the directories will not be created.
     * If the path does not exist then corresponding warning is added to the @errors.
     * @param filePath
     * @param errors collection to store the warnings
     * @param fileDescr the file description
     */
    private void isValidFilePath(String filePath, Collection<ValidationMessage> errors, String fileDescr) {
        // filePath must be non-null, because File rejects null with NullPointerException. The
        // known-hosts caller filters null first.
        File file = new File(filePath);
        // An error is added only when nothing exists at the path, so a path that names an existing
        // directory also passes.
        if (!file.exists() && !file.isDirectory()) {
            errors.add(constructValidationErrorMessage(INVALID_FILE_PATH_MESSAGE_ID, fileDescr));
        }

    }

    /**
     * Checks if @newConfiguration param is null.<p>
     *
     * @param newConfiguration newConfiguration
     * @throws ConfigurationValidationException the exception
     */
    private void checkConfiguration(Object newConfiguration) throws ConfigurationValidationException {
        if (newConfiguration == null) {
            throw new ConfigurationValidationException(ValidatorTools.constructValidationErrorMessageCollection(
                    NULL_CONFIGURATION_MESSAGE_ID, NULL_CONFIGURATION_MESSAGE_ID));
        }
    }

    /**
     * Binds the instance of {@link ConfigurationService}.
     *
     * @param configService to configure.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService configService) {
        configurationService.set(configService);
    }

    /**
     * Unbinds the instance of {@link ConfigurationService}.
     *
     * @param configService to unbind.
     */
    public void unsetConfigurationService(ConfigurationService configService) {
        // compareAndSet clears the reference only while the service being unbound is still the
        // bound one. A late unbind of a replaced service therefore leaves the newer binding in
        // place.
        configurationService.compareAndSet(configService, null);
    }

    /**
     * Validates if COMMON-CREDENTIALS instance with an alias already exists.
     * @param alias the alias
     * @param runtimeComponent the runtime component
     * @return true if COMMON-CREDENTIALS instance with an alias already exists, false otherwise
     */
    private boolean validateExists(String alias, RuntimeComponent runtimeComponent) {
        try {
            // Instance ids are the prefix plus the alias, for example alias "build" gives
            // "COMMON-CREDENTIALS-build". A lookup that returns without exception means the alias
            // is taken.
            configurationService.get().getConfigurationInstance(runtimeComponent.getId(),
                    String.format("%s%s", INSTANCE_ID_PREFIX, alias));
            return true;
        } catch (InvalidConfigurationInstanceException e) {
            logger.debug("Error during validation of COMMON-CREDENTIALS configuration.", e);
            return false;
        } catch (IOException | PlatformManagerException e) {
            // Read failures count as "not existing", so a failed lookup never reports a duplicate
            // alias and never blocks creation.
            logger.error("Cannot check for already existing COMMON-CREDENTIALS configuration.", e);
            return false;
        }
    }

    /**
     * Constructs validation error message from ID and params.
     *
     * @param messageID   the messageID of the error message.
     * @param msgArgument parameter to be added to message
     * @return collection of ValidationMessage.
     */
    private ValidationMessage constructValidationErrorMessage(String messageID, String msgArgument) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageID, msgArgument), messageID);
    }

    /**
     * Returns a localized message.
     *
     * @param messageId   the message identifier
     * @param msgArgument parameter to be added to msg
     * @return the localized and parameterized message
     */
    private String getMessage(String messageId, String msgArgument) {
        // The single argument is wrapped as the only substitution, for example the file
        // description or the alias.
        Object[] msgSubstitutions = {msgArgument};
        return Resources.getMessage(CommonDbFunctionalAliasesConfigurationValidator.class, messageId, msgSubstitutions);
    }
}
