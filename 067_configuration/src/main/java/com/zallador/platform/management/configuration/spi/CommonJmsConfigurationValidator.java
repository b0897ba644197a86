/*
 * Checks the single JMS entry of a COMMON-JMS configuration for a runtime component. Null settings
 * or a missing JMS entry throw at once. Every later check instead adds a message to a local list,
 * and the list is finally handed to ValidatorTools.processCachedErrorMessages. Stored instances
 * are read through configurationService in two places: to find aliases already used by other
 * COMMON-JMS instances, leaving out the one being updated, and to confirm that a referenced alias
 * exists in some COMMON-JNDI instance. Failures while reading stored instances become a logged
 * error message, not an exception. Per-call state lives only in local variables; the service
 * reference is the only field that changes after construction.
 */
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
import com.zallador.platform.management.configuration.common.types.jmssettings.JMS;
import com.zallador.platform.management.configuration.common.types.jmssettings.JMSSettings;
import com.zallador.platform.management.configuration.common.types.jmssettings.Provider;
import com.zallador.platform.management.configuration.common.types.jmssettings.ProviderType;
import com.zallador.platform.management.configuration.common.types.jndisettings.JNDI;
import com.zallador.platform.management.configuration.common.types.jndisettings.JNDISettings;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Validates {@code JMSSettings} configurations of "COMMON-JMS"-typed configuration instances
 * pertaining to {@code RuntimeComponents}, with rules as follows:
 * <ul>
 * <li>The (JMS) instance must be specified.</li>
 * <li>The (JMS) instance's alias property must be a valid alias.</li>
 * <li>The (JMS) instance's alias property must be unique across the JMS configurations of the runtime component.</li>
 * <li>If the provider type is 'native', the url property must be specified.</li>
 * <li>If the provider type is 'jndi', the jndiAlias property must be specified.</li>
 * <li>If the provider type is 'jndi', the jndiAlias property must be the alias of an instance of the JNDISettings configuration type.</li>
 * </ul>
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-JMS" })
public class CommonJmsConfigurationValidator implements ConfigurationValidator {

	// Message IDs used as keys into this class's resource bundle and also passed along with the
	// localized text.
	private static final String JMS_INVALID_ALIAS_MESSAGE_ID                   = "SPMCFGE0141";
	private static final String JMS_NULL_CONFIGURATION_MESSAGE_ID              = "SPMCFGE0142";
	private static final String JMS_INSTANCE_NULL_MESSAGE_ID                   = "SPMCFGE0143";
	private static final String JMS_PROVIDER_MISSING_URL_MESSAGE_ID            = "SPMCFGE0144";
	private static final String JMS_PROVIDER_MISSING_JNDI_ALIAS_MESSAGE_ID     = "SPMCFGE0145";
	private static final String JMS_PROVIDER_UNKNOWN_JNDI_ALIAS_MESSAGE_ID     = "SPMCFGE0146";
	private static final String JMS_DUPLICATED_ALIAS_MESSAGE_ID 			   = "SPMCFGE0147";
	private static final String ERROR_INSTANCES_READ_MESSAGE_ID 			   = "SPMCFGE0148";
	
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(CommonJmsConfigurationValidator.class);
	
	// Provider types for which a JNDI alias is required; membership is tested with contains.
	private static final Collection<ProviderType> REQUIRED_JNDI_ALIAS_MAPPING = new ArrayList<>();
	// Provider types for which a URL is required.
	private static final Collection<ProviderType> REQUIRED_URL_MAPPING = new ArrayList<>();
	
	static {
		REQUIRED_JNDI_ALIAS_MAPPING.add(ProviderType.JNDI);
		REQUIRED_URL_MAPPING.add(ProviderType.NATIVE);
	}
	
	private ConfigurationService configurationService;

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
		// No excluded instance, so every stored JMS instance counts when checking alias
		// uniqueness.
		return validateRequiredProperties((JMSSettings) newConfiguration, null, runtimeComponent);
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {
		// The instance being edited is excluded, so its own stored alias does not count as a
		// duplicate of itself.
		return validateRequiredProperties((JMSSettings) newConfiguration, configurationInstance, runtimeComponent);
	}

	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
		// Deletion of a JMS configuration yields no messages from this validator.
		return new ArrayList<ValidationMessage>();
	}

	private Collection<ValidationMessage> validateRequiredProperties(JMSSettings jmsSettings, ConfigurationInstance excludedConfigurationInstance, RuntimeComponent runtimeComponent) throws ConfigurationValidationException {
		final Collection<ValidationMessage> errors = new ArrayList<>();
		// Throws before any other check, so later steps can dereference jmsSettings.
		validateValidJMSSettingsInstance(jmsSettings);
		
		JMS jmsInstance = loadAndValidateJMSInstance(jmsSettings);
		// Each check below runs even when an earlier one fails, so one call can report an invalid
		// alias, a duplicate and provider problems together.
		validateValidAliasProperty(errors, jmsInstance);
		validateUniqueAliasProperty(errors, excludedConfigurationInstance, jmsInstance, runtimeComponent);
		
		validateRequiredProviderProperties(errors, jmsInstance, runtimeComponent);
		
		// Only the messages gathered here reach ValidatorTools; the earlier null checks have
		// already thrown.
		return ValidatorTools.processCachedErrorMessages(errors);
	}

	private void validateRequiredProviderProperties(Collection<ValidationMessage> errors, JMS jmsInstance, RuntimeComponent runtimeComponent) {
		Provider jmsProvider = jmsInstance.getProvider();
		
		// A JMS entry without a provider skips all provider checks and adds no message.
		if (jmsProvider == null) {
			return;
		}
		
		// Example: a provider of type NATIVE with an empty URL adds SPMCFGE0144; a JNDI provider
		// is not asked for a URL.
		if (isUrlRequiredFor(jmsProvider) && ValidatorTools.isNullOrEmpty(jmsProvider.getURL())) {
			errors.add(constructValidationErrorMessage(JMS_PROVIDER_MISSING_URL_MESSAGE_ID));
		}
		
		if (isJndiAliasRequiredFor(jmsProvider)) {
			String jndiAlias = jmsProvider.getJNDIAlias();
			
			// The else-if means that a missing alias adds one message, and the stored-instance
			// lookup runs only for a non-empty alias.
			if (ValidatorTools.isNullOrEmpty(jndiAlias)) {
				errors.add(constructValidationErrorMessage(JMS_PROVIDER_MISSING_JNDI_ALIAS_MESSAGE_ID));
			} else if (!isExistingJndiAlias(jndiAlias, runtimeComponent, errors)) {
				errors.add(constructValidationErrorMessage(JMS_PROVIDER_UNKNOWN_JNDI_ALIAS_MESSAGE_ID));
			}
		}
	}

	private boolean isExistingJndiAlias(String jmsJndiAlias, RuntimeComponent runtimeComponent, Collection<ValidationMessage> errors) {
		
		try {
			// Lists every instance of the component and loads the CURRENT status of only those
			// typed COMMON-JNDI.
			Collection<ConfigurationInstance> configurationInstances = configurationService.getConfigurationInstances(runtimeComponent.getId());
			
			for (ConfigurationInstance ci : configurationInstances) {
				if (!"COMMON-JNDI".equals(ci.getConfigurationTypeId())) {
					 continue;
				}
				JNDISettings jndiSettings = (JNDISettings) configurationService.loadConfiguration(runtimeComponent.getId(), ci.getId(), ConfigurationStatus.CURRENT);
				// Stops at the first COMMON-JNDI instance that holds the alias.
				if (isEqualJndiAlias(jndiSettings, jmsJndiAlias)) {
					return true;
				}
			}
			return false;
		} catch (PlatformManagerException pme) {
			handleConfigurationInstancesFetchException(errors, pme);
		} catch (IOException ioe) {
			handleConfigurationInstancesFetchException(errors, ioe);
		}

		// The read error is already reported; the alias is not flagged as unknown.
		return true;
	}

	private boolean isEqualJndiAlias(JNDISettings jndiSettings, String jmsJndiAlias) {
		// A null loaded configuration counts as holding no aliases.
		if (null != jndiSettings) {
			for (JNDI jndi : jndiSettings.getJNDI()) {
				String jndiAlias = jndi.getAlias(); 
				// Entries with a null alias are skipped; the comparison uses equals, so it is
				// exact and case-sensitive.
				if (jndiAlias != null && jndiAlias.equals(jmsJndiAlias)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isUrlRequiredFor(Provider jmsProvider) {
		// A provider with a null type matches neither mapping, so no URL or JNDI alias is required
		// for it.
		return REQUIRED_URL_MAPPING.contains(jmsProvider.getType());
	}

	private boolean isJndiAliasRequiredFor(Provider jmsProvider) {
		return REQUIRED_JNDI_ALIAS_MAPPING.contains(jmsProvider.getType());
	}

	private void validateUniqueAliasProperty(final Collection<ValidationMessage> errors, ConfigurationInstance excludedConfigurationInstance, JMS jmsInstance, RuntimeComponent runtimeComponent) {
		Map<String, ConfigurationInstance> existingJmsInstances = loadJmsInstancesFromExistingComponents(errors, excludedConfigurationInstance, runtimeComponent);
		
		// Example: if another stored COMMON-JMS instance uses alias "orders", submitting "orders"
		// adds SPMCFGE0147. The map is keyed by alias, so a null alias matches a stored null alias
		// too.
		if (existingJmsInstances.containsKey(jmsInstance.getAlias())) {
			errors.add(constructValidationErrorMessage(JMS_DUPLICATED_ALIAS_MESSAGE_ID));
		}		
	}

	private Map<String, ConfigurationInstance> loadJmsInstancesFromExistingComponents(final Collection<ValidationMessage> errors, ConfigurationInstance excludedConfigurationInstance, RuntimeComponent runtimeComponent) {
		Map<String, ConfigurationInstance> loadedJmsConfigurationInstances = new HashMap<String, ConfigurationInstance>();
		
		try {
			// Instances loaded before a failure stay in the map, so a read failure can leave the
			// duplicate check with a partial set.
			loadJmsInstancesFromExistingComponent(runtimeComponent, loadedJmsConfigurationInstances, excludedConfigurationInstance);
		} catch (PlatformManagerException pme) {
			handleConfigurationInstancesFetchException(errors, pme);
		} catch (IOException ioe) {
			handleConfigurationInstancesFetchException(errors, ioe);
		}
		
		return loadedJmsConfigurationInstances;
	}

	private void loadJmsInstancesFromExistingComponent(RuntimeComponent rc, Map<String, ConfigurationInstance> loadedJmsConfigurationInstances, ConfigurationInstance excludedConfigurationInstance) throws IOException, PlatformManagerException {
		Collection<ConfigurationInstance> configurationInstances = configurationService.getConfigurationInstances(rc.getId());
		
		for (ConfigurationInstance ci : configurationInstances) {
			if (!"COMMON-JMS".equals(ci.getConfigurationTypeId())) {
				continue;
			}
			
			// Skips whichever stored instance ValidatorTools reports as matching the excluded one.
			if (ValidatorTools.isExcludedConfigurationInstance(excludedConfigurationInstance, ci)) {
				continue;
			}
			
			// Loads by the instance's own runtime component ID rather than by rc.getId().
			JMSSettings existingJmsSettings = (JMSSettings) configurationService.loadConfiguration(ci.getRuntimeComponentId(), ci.getId(), ConfigurationStatus.CURRENT);
			
			if (existingJmsSettings != null) {
				JMS existingJmsInstance = existingJmsSettings.getJMS();
				if (null != existingJmsInstance) {
					// A later instance with the same alias overwrites the earlier entry; only the
					// presence of the key is used.
					loadedJmsConfigurationInstances.put(existingJmsInstance.getAlias(), ci);
				}
			}
		}
	}

	private void handleConfigurationInstancesFetchException(final Collection<ValidationMessage> errors, Exception pme) {
		// Adds one message per failure, so failures in both the uniqueness lookup and the JNDI
		// lookup report the read error twice.
		errors.add(constructValidationErrorMessage(ERROR_INSTANCES_READ_MESSAGE_ID));
		// Logs the message ID in brackets together with the exception and its stack trace.
		LOGGER.error("["+ERROR_INSTANCES_READ_MESSAGE_ID+"]", pme);
	}

	private void validateValidAliasProperty(Collection<ValidationMessage> errors, JMS jmsInstance) {
		// The rules for a valid alias are those of AliasValidator.isValid, applied to the alias
		// even when it is null.
		if (!AliasValidator.isValid(jmsInstance.getAlias())) {
			errors.add(constructValidationErrorMessage(JMS_INVALID_ALIAS_MESSAGE_ID));
		}
	}

	private JMS loadAndValidateJMSInstance(JMSSettings jmsSettings) throws ConfigurationValidationException {
		JMS jmsInstance = jmsSettings.getJMS();
		
		if (jmsInstance == null) {
			// Thrown rather than collected, because every later check reads fields of the JMS
			// entry.
			throw new ConfigurationValidationException(constructValidationErrorMessageCollection(JMS_INSTANCE_NULL_MESSAGE_ID));
		}
		
		return jmsInstance;
	}

	private void validateValidJMSSettingsInstance(JMSSettings jmsSettings) throws ConfigurationValidationException {
		if (null == jmsSettings) {
			throw new ConfigurationValidationException(constructValidationErrorMessageCollection(JMS_NULL_CONFIGURATION_MESSAGE_ID));
		}
	}
	
	private Collection<ValidationMessage> constructValidationErrorMessageCollection(String messageId){
		// Passes both the localized text and the raw ID to ValidatorTools.
		return ValidatorTools.constructValidationErrorMessageCollection(getMessage(messageId), messageId);
	}

	private ValidationMessage constructValidationErrorMessage(String messageId){
		return ValidatorTools.constructValidationErrorMessage(getMessage(messageId), messageId);
	}
	
	private String getMessage(String messageId){
		// Looks up the text for the ID in this class's resource bundle.
		return Resources.getMessage(messageId, CommonJmsConfigurationValidator.class);
	}
	
	// The dynamic policy lets the service be rebound while the component stays active; validation
	// calls read the field each time it is needed.
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	public void setConfigurationService(ConfigurationService service) {
        this.configurationService = service;
    }

    public void unsetConfigurationService(ConfigurationService service) {
        // Clears the field only if the unbound service is the current one, so unbinding an old
        // service after a new one was bound keeps the new one.
        if (this.configurationService == service) {
            this.configurationService = null;
        }
    }

}
