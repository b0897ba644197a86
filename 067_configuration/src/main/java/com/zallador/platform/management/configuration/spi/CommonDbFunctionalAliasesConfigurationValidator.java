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
import com.zallador.platform.management.configuration.common.types.dbfunctionsettings.DBFunctionalAliasSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.JDBCSettings;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The validator of {@link DBFunctionalAliasSettings}.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-DBFUNCTION" })
public class CommonDbFunctionalAliasesConfigurationValidator implements ConfigurationValidator {

    /**
     * Message ID for null configuration instance.
     */
    private final static String NULL_VALUE_MESSAGEID = "SPMCFGE0003";

    /**
     * Message ID for missing a configuration element.
     */
    private final static String NULL_ELEMENT_MESSAGEID = "SPMCFGE0136";

    /**
     * Message ID for missing db functional alias
     */
    private final static String INVALID_ALIAS_MESSAGEID = "SPMCFGE0137";

    /**
     * Message ID for existing db functional alias
     */
    private final static String DUPLICATE_ALIAS_MESSAGEID = "SPMCFGE0138";

    /**
     * Message ID for unknown alias pool name
     */
    private final static String INVALID_POOL_ALIAS_MESSAGEID = "SPMCFGE0139";

    /**
     * Message ID for an error in reading configuration instances
     */
    private final static String ERROR_INSTANCES_READ_MESSAGE_ID = "SPMCFGE0140";

    /**
     * The configuration service.
     */
    private ConfigurationService configurationService;

    /**
     * {@inheritDoc}
     * @throws ConfigurationValidationException
     * @see ConfigurationValidator#validateNewConfiguration(RuntimeComponent, ConfigurationType, Object)
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
        // A null configuration is reported through checkForNulls as a message instead of an
        // exception. There is no previous configuration to exclude, so null is passed.
        Collection<ValidationMessage> errors = validateConfiguration((DBFunctionalAliasSettings) newConfiguration, null, runtimeComponent);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * {@inheritDoc}
     * @throws ConfigurationValidationException
     * @see ConfigurationValidator#validateExistingConfiguration(RuntimeComponent, ConfigurationInstance, Object, Object)
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
        // The old configuration is passed as excluded, so an update that keeps its own alias is
        // not reported as a duplicate.
        Collection<ValidationMessage> errors = validateConfiguration((DBFunctionalAliasSettings) newConfiguration, (DBFunctionalAliasSettings) oldConfiguration, runtimeComponent);
        return ValidatorTools.processCachedErrorMessages(errors);
    }

    /**
     * {@inheritDoc}
     * @throws ConfigurationValidationException
     * @see ConfigurationValidator#validateDeleteConfiguration(RuntimeComponent, ConfigurationInstance, Object)
     */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Validates the functional alias configuration. Checks for duplicates.
     * @param configuration the configuration to be validated.
     * @param excluded the configuration to be excluded in case configuration is an update of it.
     * @param runtimeComponent the runtime compoenent.
     * @return Collection of non fatal error messages.
     */
    private Collection<ValidationMessage> validateConfiguration(DBFunctionalAliasSettings configuration, DBFunctionalAliasSettings excluded, RuntimeComponent runtimeComponent) {
        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

        checkForNulls(configuration, errors);
        // Alias and pool checks dereference the function and its alias, so they run only when
        // checkForNulls added nothing.
        if (errors.isEmpty()) {
            validateAliases(configuration, runtimeComponent, errors, excluded);
        }

        return errors;
    }


    /**
     * Checks for null.
     * @param newConfiguration the configuration.
     * @param errors created errors are added to the collection.
     */
    private void checkForNulls(DBFunctionalAliasSettings newConfiguration, Collection<ValidationMessage> errors) {
        // The else-if yields at most one null message per configuration.
        if (null == newConfiguration) {
            errors.add(constructValidationErrorMessage(NULL_VALUE_MESSAGEID));
        } else  if (null== newConfiguration.getFunction() || null == newConfiguration.getFunction().getAlias()){
            errors.add(constructValidationErrorMessage(NULL_ELEMENT_MESSAGEID));
        }

    }

    /**
     * Validates the functional alias configuration.
     * @param newConfiguration the configuration.
     * @param runtimeComponent the runtime component.
     * @param errors created errors are added to the collection.
     * @param excluded the configuration to be excluded in case configuration is an update of it.
     */
    private void validateAliases(DBFunctionalAliasSettings newConfiguration, RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors, DBFunctionalAliasSettings excluded) {
        // The duplicate lookup runs only for an alias that passes AliasValidator and the pool
        // check.
        if (checkAliases(newConfiguration, runtimeComponent, errors)) {
            checkForDuplicateAlias(newConfiguration, runtimeComponent, errors, excluded);
        } else {
            // This message is added on top of any pool messages. For example, a pool read failure
            // yields three messages: read error, unknown pool and invalid alias.
            errors.add(constructValidationErrorMessage(INVALID_ALIAS_MESSAGEID));
        }
    }

    /**
     * Checks the alias name values for correctness.
     * @param configuration the functional alias configuration
     * @param runtimeComponent the runtime component.
     * @param exceptions the collection of exceptions to be thrown.
     * @return result of the test.
     */
    private boolean checkAliases(DBFunctionalAliasSettings configuration, RuntimeComponent runtimeComponent, Collection<ValidationMessage> exceptions) {
        boolean result = null != configuration && null != configuration.getFunction() && AliasValidator.isValid(configuration.getFunction().getAlias());
        if (result) {
            // Pool messages go into a separate list so that any of them, including a read error,
            // marks the alias as invalid.
            Collection<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
            validateAliasPoolName(configuration, runtimeComponent, validationMessages) ;
            if (!validationMessages.isEmpty()) {
                result = false;
                exceptions.addAll(validationMessages);
            }

        }
        return result;
    }


    /**
     * Checks for duplicate alias.
     * @param newConfiguration the configuration - new or updated.
     * @param runtimeComponent the runtime component.
     * @param errors the collection of errors to be returned to user.
     * @param excluded the configuration to be excluded in case configuration is an update of it.
     */

    private void checkForDuplicateAlias(DBFunctionalAliasSettings newConfiguration, RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors, DBFunctionalAliasSettings excluded) {
        // aliasExists runs first, so a read error is recorded even when the alias is unchanged. On
        // update, excluded must have a non-null function. Renaming to an alias that another
        // instance already holds is reported as a duplicate.
        if (aliasExists(runtimeComponent, newConfiguration.getFunction().getAlias(), errors) &&
                (null == excluded || !newConfiguration.getFunction().getAlias().equals(excluded.getFunction().getAlias())))  {
            errors.add(constructValidationErrorMessage(DUPLICATE_ALIAS_MESSAGEID));
        }
    }

    /**
     * Checks if the connection with an alias exists.
     * @param runtimeComponent the runtime component.
     * @param alias the alias name.
     * @param errors the collection of validation error messages.
     * @return true if the alias exists.
     */
    private boolean aliasExists(RuntimeComponent runtimeComponent, String alias, Collection<ValidationMessage> errors) {
        boolean result = false;
        // A null exclusion reads every COMMON-DBFUNCTION instance, including the one being
        // updated. The own-alias case is handled by the alias comparison in
        // checkForDuplicateAlias.
        Collection<DBFunctionalAliasSettings> registeredAliases = getDbFunctionalAliases(runtimeComponent, errors, null);
        for (DBFunctionalAliasSettings dbFunctionalAlias : registeredAliases) {
            if (alias.equals(dbFunctionalAlias.getFunction().getAlias())) {
                result = true;
                break;
            }
        }

        return result;

    }

    /**
     * Validates the pool name of the alias.
     * @param newConfiguration the alias.
     * @param runtimeComponent the runtime component.
     * @param result the (potential) error message to be returned to user.
     */
    private void validateAliasPoolName(DBFunctionalAliasSettings newConfiguration, RuntimeComponent runtimeComponent, Collection<ValidationMessage> result) {
        String poolAlias = newConfiguration.getFunction().getPoolAlias();
        // The pool alias is optional: null or empty skips the lookup.
        if (null != poolAlias && !poolAlias.isEmpty() && !poolExists(runtimeComponent, poolAlias, result)) {
            result.add(constructValidationErrorMessage(INVALID_POOL_ALIAS_MESSAGEID));
        }

    }

    /**
     * Checks if a COMMON-JDBC pool with the given alias exists.
     * @param runtimeComponent the runtime component.
     * @param alias the pool name.
     * @param errors the collection of validation error messages.
     * @return true if the pool exists.
     */
    boolean poolExists(RuntimeComponent runtimeComponent, String alias,  Collection<ValidationMessage> errors) {
        boolean result = false;
        try {
            // Only COMMON-JDBC instances are loaded, in their CURRENT status, and the search stops
            // at the first pool whose alias matches.
            Collection<ConfigurationInstance> configurationInstances = configurationService.getConfigurationInstances(runtimeComponent.getId());
            for (ConfigurationInstance ci: configurationInstances) {
                if (!"COMMON-JDBC".equals(ci.getConfigurationTypeId())) {
                    continue;
                }
                JDBCSettings jdbcSettings = (JDBCSettings) configurationService.loadConfiguration(
                        ci.getRuntimeComponentId(), ci.getId(), ConfigurationStatus.CURRENT);
                if (null != jdbcSettings) {
                    for (Pool pool: jdbcSettings.getPool()) {
                        if (null != pool.getAlias() && pool.getAlias().equals(alias)) {
                            result = true;
                            break;
                        }
                    }
                    // Leaves the outer loop as well once a pool has matched.
                    if (result) break;
                }
            }
        } catch (PlatformManagerException plEx) {
            // A read failure returns false, so validateAliasPoolName also adds the unknown-pool
            // message.
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException ioEx) {
            handleConfigurationInstancesFetchException(errors);
        }
        return result;
    }

    /**
     * Retrieves the list of existing DB functional aliases.
     * @param runtimeComponent the runtime component
     * @param errors the collection of errors to be thrown in case of problems retrieving the configuration instances.
     * @param excludedConfigurationInstance the configuration instance to be skipped.
     * @return the collection of DB functional aliases.
     */
    private Collection<DBFunctionalAliasSettings> getDbFunctionalAliases(RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors, ConfigurationInstance excludedConfigurationInstance) {
        Collection<DBFunctionalAliasSettings> result = new ArrayList<DBFunctionalAliasSettings>();

        try {
            Collection<ConfigurationInstance> configurationInstances = configurationService.getConfigurationInstances(runtimeComponent.getId());
            for (ConfigurationInstance ci : configurationInstances) {
                // The exclusion is always null from aliasExists, so here only the type filter
                // applies.
                if (! "COMMON-DBFUNCTION".equals(ci.getConfigurationTypeId()) || ValidatorTools.isExcludedConfigurationInstance(excludedConfigurationInstance, ci) ) {
                    continue;
                }
                DBFunctionalAliasSettings dbfaSettings = (DBFunctionalAliasSettings) configurationService.loadConfiguration(ci.getRuntimeComponentId(), ci.getId(), ConfigurationStatus.CURRENT);
                // Instances whose configuration loads as null are skipped instead of being
                // compared.
                if (null != dbfaSettings) {
                    result.add(dbfaSettings);
                }

            }


        } catch (PlatformManagerException plEx) {
            // On failure the aliases read so far are still returned, so a duplicate further in the
            // list can go unreported.
            handleConfigurationInstancesFetchException(errors);
        } catch (IOException ioEx) {
            handleConfigurationInstancesFetchException(errors);
        }
        return result;

    }

    /**
     * Adds an error message to the error list.
     * @param errors the list of error messages.
     */
    private void handleConfigurationInstancesFetchException(Collection<ValidationMessage> errors) {
        errors.add(constructValidationErrorMessage(ERROR_INSTANCES_READ_MESSAGE_ID));
    }


    /**
     * Constructs validation error message from ID and params.
     *
     * @param messageID   the messageID of the error message.
     * @return collection of ValidationMessage.
     */
    private ValidationMessage constructValidationErrorMessage(String messageID) {
        return ValidatorTools.constructValidationErrorMessage(getMessage(messageID), messageID);
    }

    /**
     * Returns a localized message.
     *
     * @param messageId   the message ID.
     * @return the localized and parameterized message.
     */
    private String getMessage(String messageId) {
        return Resources.getMessage(messageId, CommonDbFunctionalAliasesConfigurationValidator.class);
    }


    /**
     * Sets the configuration service.
     * @param service the configuration service instance.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
        this.configurationService = service;
    }

    /**
     * Unsets the configuration service.
     * @param service the configuration service instance.
     */
    public void unsetConfigurationService(ConfigurationService service) {
        // Clears the service only when the argument is the one currently bound.
        if (this.configurationService == service) {
            this.configurationService = null;
        }
    }

}
