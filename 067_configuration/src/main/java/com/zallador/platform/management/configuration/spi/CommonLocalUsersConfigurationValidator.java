/*
 * Checks COMMON-LOCAL-USERS configurations for any runtime component before they are created,
 * updated or deleted. Creation and update both run validateUser. It reports a missing user
 * element, then checks the id with AliasValidator and against the ids of the other stored
 * local-user instances of the same runtime component. Creation also requires a non-empty password.
 * On update, the instance being changed is left out of the uniqueness scan, and deletion is never
 * rejected. The ConfigurationService used for the scan is bound and unbound dynamically by the
 * OSGi runtime.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.localusers.User;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 *
 * Validation of configuration instance of type LOCAL_USER.
 * 
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-LOCAL-USERS" })
public class CommonLocalUsersConfigurationValidator implements
        ConfigurationValidator {
    // Message ids, resolved through Resources into the localized text and explanation of each
    // ValidationMessage.
    private static final String ERROR_MISSING_PASSWORD = "SPMCFGE0165";
    private static final String ERROR_CANNOT_CHANGE_USER_ID_ON_UPDATE = "SPMCFGE0166";
    private static final String ERROR_USER_ID_NOT_VALID = "SPMCFGE0161";
    private static final String ERROR_USER_ID_NOT_UNIQUE = "SPMCFGE0163";
    private static final String ERROR_USER_ELEMENT_NOT_AVAILABLE = "SPMCFGE0162";
    private static final String ERROR_RETRIEVE_CONFIGURATION_INSTANCES = "SPMCFGE0164";

    private static final Logger LOGGER = LoggerFactory
	    .getSlf4jLogger(CommonLocalUsersConfigurationValidator.class);
    // Set and cleared through the dynamic OSGi reference below, so it can change while the
    // component is active.
    private ConfigurationService configurationService;

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(
	    RuntimeComponent runtimeComponent,
	    ConfigurationType configurationType, Object configuration)
	    throws ConfigurationValidationException {

	// Passing null as the excluded instance makes every stored local user count in the uniqueness
	// check, because a new user has no stored instance of its own.
	Collection<ValidationMessage> errors = validateUser(runtimeComponent,
		(User) configuration, null);
	// Runs after validateUser, and validateUserPassword skips a null user, so a missing element
	// yields only the element-missing error and no password error.
	validateUserPassword(errors, (User) configuration);
	return ValidatorTools.processCachedErrorMessages(errors);
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(
	    RuntimeComponent runtimeComponent,
	    ConfigurationInstance configurationInstance,
	    Object currentConfiguration, Object newConfiguration)
	    throws ConfigurationValidationException {

	Collection<ValidationMessage> errors = null;
	if (currentConfiguration != null && newConfiguration != null) {
	    String currentUserId = ((User) currentConfiguration).getId();
	    String newUserId = ((User) newConfiguration).getId();
	    if (currentUserId != null && newUserId != null
		    && !currentUserId.equals(newUserId)) {
		ValidationMessage errorMessage = constructValidationErrorMessage(ERROR_CANNOT_CHANGE_USER_ID_ON_UPDATE);
		ValidatorTools
			.processCachedErrorMessages(Collections
				.singleton(errorMessage));
	    }
	    // Passing the instance being updated excludes the user's own stored copy, so an unchanged
	    // id does not count as a duplicate of itself.
	    errors = validateUser(runtimeComponent, (User) newConfiguration,
		    configurationInstance);
	}
	return ValidatorTools.processCachedErrorMessages(errors);

    }

    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(
	    RuntimeComponent runtimeComponent,
	    ConfigurationInstance configurationInstance, Object configuration) {
	return new ArrayList<ValidationMessage>(); // deleting local user is
	// always valid
    }

    private void validateUserId(Collection<ValidationMessage> errors,
	    User user) {
	String userId = user.getId();
	// Any id that AliasValidator rejects, including one it treats as malformed, adds one error;
	// the uniqueness check still runs afterwards.
	if (!AliasValidator.isValid(userId)) {
	    errors.add(constructValidationErrorMessage(ERROR_USER_ID_NOT_VALID));
	}
    }

    private void validateUniqueIdProperty(
	    Collection<ValidationMessage> errors,
	    RuntimeComponent runtimeComponent,
	    ConfigurationInstance excludedConfigurationInstance, User user) {
	String userId = user.getId();
	Map<String, ConfigurationInstance> existingLocalUsers = loadLocalUserInstancesFromExistingComponents(
		errors, runtimeComponent, excludedConfigurationInstance);
	// Only the key set matters here: if two stored instances share an id, the later one replaces
	// the earlier in the map, but the id is still found.
	if (existingLocalUsers.containsKey(userId)) {
	    errors.add(constructValidationErrorMessage(ERROR_USER_ID_NOT_UNIQUE));
	}

    }

    private Map<String, ConfigurationInstance> loadLocalUserInstancesFromExistingComponents(
	    Collection<ValidationMessage> errors,
	    RuntimeComponent runtimeComponent,
	    ConfigurationInstance excludedConfigurationInstance) {
	Map<String, ConfigurationInstance> loadedLocalUsers = new HashMap<String, ConfigurationInstance>();
	try {
	    // Only instances of the runtime component being validated are scanned, so the same user id
	    // may exist under other components.
	    Collection<ConfigurationInstance> configurationInstances = configurationService
		    .getConfigurationInstances(runtimeComponent.getId());
	    for (ConfigurationInstance ci : configurationInstances) {
		// The type id is matched against the same value as this component's configurationTypeId
		// property, so other configuration types of the component are ignored.
		if ("COMMON-LOCAL-USERS".equals(ci
			.getConfigurationTypeId())
			&& !ValidatorTools.isExcludedConfigurationInstance(
				excludedConfigurationInstance, ci)) {
		    // The CURRENT status reads the stored configuration, not a pending one, and instances
		    // that load as null are skipped.
		    User user = (User) configurationService
			    .loadConfiguration(ci.getRuntimeComponentId(),
				    ci.getId(), ConfigurationStatus.CURRENT);
		    if (user != null) {
			loadedLocalUsers.put(user.getId(), ci);
		    }
		}
	    }
	} catch (PlatformManagerException pme) {
	    // The cause, when present, is reported instead of the wrapper, so its message reaches the
	    // user. The loop stops, and the users gathered so far are still returned, which can hide a
	    // duplicate.
	    handleConfigurationInstancesFetchException(errors,
		    pme.getCause() != null ? pme.getCause() : pme);
	} catch (IOException ioe) {
	    handleConfigurationInstancesFetchException(errors, ioe);
	}
	return loadedLocalUsers;
    }

    private void handleConfigurationInstancesFetchException(
	    Collection<ValidationMessage> errors, Throwable pme) {
	errors.add(constructValidationErrorMessage(
		ERROR_RETRIEVE_CONFIGURATION_INSTANCES, pme));
	// The message id is logged with the full stack trace, while the validation message carries
	// only the exception text.
	LOGGER.error("[" + ERROR_RETRIEVE_CONFIGURATION_INSTANCES + "]", pme);
    }

    private void validateUserInstance(Collection<ValidationMessage> errors,
	    User user) {
	if (user == null) {
	    errors.add(constructValidationErrorMessage(ERROR_USER_ELEMENT_NOT_AVAILABLE));
	}
    }

    private void validateUserPassword(Collection<ValidationMessage> errors,
	    User user) {
	if (user != null && ValidatorTools.isNullOrEmpty(user.getPassword())) {
	    errors.add(constructValidationErrorMessage(ERROR_MISSING_PASSWORD));
	}
    }

    private Collection<ValidationMessage> validateUser(
	    RuntimeComponent runtimeComponent, User user,
	    ConfigurationInstance excludedConfigurationInstance) {
	Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
	validateUserInstance(errors, user);
	// the remaining checks need a user element
	if (user == null) {
	    return errors;
	}
	validateUserId(errors, user);
	validateUniqueIdProperty(errors, runtimeComponent,
		excludedConfigurationInstance, user);
	return errors;
    }

    private ValidationMessage constructValidationErrorMessage(
	    String messageId) {
	@SuppressWarnings("unchecked")
	Class<? extends CommonLocalUsersConfigurationValidator> clazz = (Class<? extends CommonLocalUsersConfigurationValidator>) getClass();
	return ValidationMessage.Factory.create(Severity.ERROR, Resources
		.getMessage(messageId, clazz), Resources.getExplanation(
		messageId, new Object[0], clazz.getClassLoader()));
    }

    private ValidationMessage constructValidationErrorMessage(
	    String messageId, Throwable e) {
	@SuppressWarnings("unchecked")
	Class<? extends CommonLocalUsersConfigurationValidator> clazz = (Class<? extends CommonLocalUsersConfigurationValidator>) getClass();
	return ValidationMessage.Factory.create(Severity.ERROR, Resources
		.getMessage(messageId, clazz), Resources.getMessage(
		"SPMCFGE0192", new Object[] { e.getMessage() }, clazz));
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
	this.configurationService = service;
    }

    /**
     * The reference is cleared only when it still holds the service passed.
     */
    public void unsetConfigurationService(ConfigurationService service) {
	// Comparing by identity keeps a replacement service that was bound before the old one is
	// unbound from being cleared.
	if (this.configurationService == service) {
	    this.configurationService = null;
	}
    }

}
