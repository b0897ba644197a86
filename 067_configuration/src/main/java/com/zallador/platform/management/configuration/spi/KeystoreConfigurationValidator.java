/*
 * Validates keystore and truststore settings submitted for a runtime component, whether as a new
 * configuration, an update or a deletion; deletions pass with no messages. Both validate entry
 * points funnel into the synchronized validate. It rejects null or empty settings, rebuilds two
 * shared alias sets from the component's stored configurations, then checks each requested entry.
 * Per entry it enforces alias uniqueness for new configurations, decrypts the password when a
 * security context is given, and gathers the result of KeystoreTruststoreValidator. Hard failures
 * are thrown as ConfigurationValidationException, while decryption problems and per-entry checks
 * come back as messages.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.keystore.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.common.types.keystore.Truststore;
import com.zallador.platform.management.configuration.validation.impl.KeystoreTruststoreValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This class offers some basic checks for both, the {@link TruststoreConfigurationValidator} and
 * {@link KeystoreConfigurationValidator} components. Furthermore it ensures uniqueness of the aliases defined in
 * the keystores/truststores.
 * 
 */
@Component(service = { ConfigurationValidator.class, SecureConfigurationValidator.class }, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-KEYSTORES" })
public class KeystoreConfigurationValidator implements SecureConfigurationValidator {

	/** Content of all known keystore aliases */
	private Set<String> keystoreAliasSet;

	/** Content of all known truststore aliases */
	private Set<String> truststoreAliasSet;

	/** the configuration service */
	private ConfigurationService configurationService;


	// Delegates with a null security context, so passwords are validated as supplied, without
	// decryption.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
		return this.validateNewConfiguration(runtimeComponent, configurationType, newConfiguration, null);
	}

	// Like the new-configuration overload, this passes no security context, and the path ends with
	// isNew false, so repeated aliases are tolerated.
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
					throws ConfigurationValidationException {
		return this.validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration,
				newConfiguration, null);
	}

	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
		// no validation required
		return new ArrayList<ValidationMessage>();
	}

	// Rebuilds both alias sets from scratch on each call, so aliases from an earlier validation
	// never carry into the next. Afterwards the sets hold every non-null alias stored in the
	// CURRENT status of this component's COMMON-KEYSTORES and COMMON-TRUSTSTORES instances, and
	// other types are skipped. A load failure aborts the whole validation through handleException,
	// with the exception text as detail.
	private void initExistingKeystoreTruststoreAlias(RuntimeComponent runtimeComponent)
			throws ConfigurationValidationException {

		this.keystoreAliasSet = new HashSet<>();
		this.truststoreAliasSet = new HashSet<>();

		try {
			// get all Common-Keystore and Common-Truststore ConfigurationInstances of runtime component and collect
			// aliases of keystore sections in two separate sets
			for (ConfigurationInstance ci : this.configurationService
					.getConfigurationInstances(runtimeComponent.getId())) {
				Set<String> temp_set;
				KeystoreTruststoreSettings current_settings;
				if (("COMMON-KEYSTORES".equals(ci.getConfigurationTypeId()))) {
					current_settings = (KeystoreTruststoreSettings) this.configurationService.loadConfiguration(
							runtimeComponent.getId(), ci.getId(), ConfigurationStatus.CURRENT);
					temp_set = this.getExistingKeystoreAliasSet(current_settings);
					if (!temp_set.isEmpty()) {
						this.keystoreAliasSet.addAll(temp_set);
					}
				}
				if (("COMMON-TRUSTSTORES".equals(ci.getConfigurationTypeId()))) {
					current_settings = (KeystoreTruststoreSettings) this.configurationService.loadConfiguration(
							runtimeComponent.getId(), ci.getId(), ConfigurationStatus.CURRENT);
					temp_set = this.getExistingTruststoreAliasSet(current_settings);
					if (!temp_set.isEmpty()) {
						this.truststoreAliasSet.addAll(temp_set);
					}
				}
			}
		} catch (PlatformManagerException e) {
			this.handleException("SPMCFGE0042", e.getMessage());
		} catch (IOException e) {
			this.handleException("SPMCFGE0043", e.getMessage());
		}
	}

	// Set.add both checks and records each alias, so a repeat is caught whether it clashes with a
	// stored alias or with an earlier entry of the same request. Example: stored aliases {a},
	// request [b, a]: b is added, a returns false and, for a new configuration, throws
	// SPMCFGE0024. For updates the repeat is ignored and checking continues.
	private Collection<ValidationMessage> validateTruststoresSettings(List<Truststore> truststores, boolean isNew,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		KeystoreTruststoreValidator keystoretruststorevalidator = new KeystoreTruststoreValidator();

		Collection<ValidationMessage> errors = new ArrayList<>();

		for (Truststore truststore : truststores) {
			// the underlying model is permissive here - otherwise an NPE can occur later in the flow
			if ((truststore.getAlias() != null) && !this.truststoreAliasSet.add(truststore.getAlias()) && isNew) {
				// We've found another entry with this alias
				this.handleException("SPMCFGE0024",
						Resources.getMessage("SPMCFGE0025", KeystoreConfigurationValidator.class));
			}
			// If decryption throws, setPassword is skipped, so the entry keeps its original
			// password while the error is collected and validation goes on.
			try {
				truststore.setPassword(this.decryptPassword(truststore.getPassword(), securityContext));
			} catch (PlatformManagerException ex) {
				errors.add(
						ValidationMessage.Factory.create(Severity.ERROR, ex.getMessageWithoutActionAndExplanation(),
								ex.getExplanation()));
			}
			// Added even when decryption failed, so each truststore yields one result entry, plus
			// one more on a decryption error.
			errors.add(keystoretruststorevalidator.validateTruststoreSettings(truststore));
		}
		return errors;
	}

	// Mirrors validateTruststoresSettings against the keystore alias set, with SPMCFGE0026 as the
	// duplicate-alias error.
	private Collection<ValidationMessage> validateKeystoresSettings(List<Keystore> keystores, boolean isNew,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		KeystoreTruststoreValidator keystoretruststorevalidator = new KeystoreTruststoreValidator();

		Collection<ValidationMessage> errors = new ArrayList<>();

		for (Keystore keystore : keystores) {
			// the underlying model is permissive here - otherwise an NPE can occur later in the flow
			if ((keystore.getAlias() != null) && !this.keystoreAliasSet.add(keystore.getAlias()) && isNew) {
				// We've found another entry with this alias
				this.handleException("SPMCFGE0026",
						Resources.getMessage("SPMCFGE0027", KeystoreConfigurationValidator.class));
			}

			// resolves a password inside a keystore object model
			try {
				keystore.setPassword(this.decryptPassword(keystore.getPassword(), securityContext));
			} catch (PlatformManagerException ex) {
				errors.add(
						ValidationMessage.Factory.create(Severity.ERROR, ex.getMessageWithoutActionAndExplanation(),
								ex.getExplanation()));
			}

			errors.add(keystoretruststorevalidator.validateKeystoreSettings(keystore));
		}
		return errors;
	}

	// Entries without an alias are left out, so they never count as duplicates.
	private Set<String> getExistingKeystoreAliasSet(KeystoreTruststoreSettings settings) {
		Set<String> aliasSet = new HashSet<>();
		List<Keystore> keystores = settings.getKeystore();
		for (Keystore keystore : keystores) {
			if (keystore.getAlias() != null) {
				aliasSet.add(keystore.getAlias());
			}
		}
		return aliasSet;
	}

	// Same rule as for keystores, applied to truststore entries.
	private Set<String> getExistingTruststoreAliasSet(KeystoreTruststoreSettings settings) {
		Set<String> aliasSet = new HashSet<>();
		List<Truststore> truststores = settings.getTruststore();
		for (Truststore truststore : truststores) {
			if (truststore.getAlias() != null) {
				aliasSet.add(truststore.getAlias());
			}
		}
		return aliasSet;
	}

	// Never returns normally: it wraps one ERROR message in a ConfigurationValidationException.
	// The message text is the localized resource for messageID and its detail is detailMessage, so
	// callers use this as an abort point.
	private void handleException(String messageID, String detailMessage) throws ConfigurationValidationException {
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage(
				messageID, KeystoreConfigurationValidator.class), detailMessage);
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
	}

	// Rejects a request with no keystores, no truststores and no extended properties; any one of
	// the three is enough to pass. Both lists must be non-null here, since isEmpty is called on
	// them.
	private void validateEmptySettings(KeystoreTruststoreSettings settings) throws ConfigurationValidationException {
		List<Keystore> keystores = settings.getKeystore();
		List<Truststore> truststores = settings.getTruststore();
		ExtendedProperties extendedproperties = settings.getExtendedProperties();
		if ((keystores.isEmpty()) && (truststores.isEmpty()) && (extendedproperties == null)) {
			// empty settings in request
			this.handleException("SPMCFGE0094",
					Resources.getMessage("SPMCFGE0095", KeystoreConfigurationValidator.class));
		}
	}

	/**
	 * Sets the ConfigurationService OSGi declarative service (bind method).
	 * 
	 * @param service
	 *                The ConfigurationService OSGi declarative service
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	public void setConfigurationService(ConfigurationService service) {
		this.configurationService = service;
	}

	/**
	 * Unsets the ConfigurationService OSGi declarative service (unbind method).
	 * 
	 * @param service
	 *                The ConfigurationService OSGi declarative service
	 */
	public void unsetConfigurationService(ConfigurationService service) {
		// Clears the field only if it still holds the service being unbound. With the dynamic
		// reference, this keeps a newly bound service from being lost when an older one is
		// released.
		if (this.configurationService == service) {
			this.configurationService = null;
		}
	}

	// New-instance path: isNew true turns any repeated alias into a hard failure.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration, ConfigurationSecurityContext securityContext)
					throws ConfigurationValidationException {

		return this.validate(runtimeComponent, (KeystoreTruststoreSettings) newConfiguration, securityContext, true);
	}

	// Synchronized because the alias sets are instance fields rebuilt and mutated on every call,
	// and concurrent validations would otherwise mix their aliases. The null check must precede
	// validateEmptySettings, and the sets must be filled before entries are checked. Keystore
	// messages come before truststore messages in the result.
	private synchronized Collection<ValidationMessage> validate(RuntimeComponent runtimeComponent,
			KeystoreTruststoreSettings new_settings, ConfigurationSecurityContext securityContext, boolean isNew)
					throws ConfigurationValidationException {
		Collection<ValidationMessage> errors = new ArrayList<>();

		// handleException throws, so new_settings is non-null past this point.
		if (null == new_settings) {
			this.handleException("SPMCFGE0021", Resources.getMessage("SPMCFGE0023",
					KeystoreConfigurationValidator.class));
		}

		this.validateEmptySettings(new_settings);

		this.initExistingKeystoreTruststoreAlias(runtimeComponent);

		List<Keystore> keystores = new_settings.getKeystore();
		// An empty list is skipped; validateEmptySettings has already ensured that something in
		// the request is present.
		if (!keystores.isEmpty()) {
			errors.addAll(this.validateKeystoresSettings(keystores, isNew, securityContext));
		}

		List<Truststore> truststores = new_settings.getTruststore();
		if (!truststores.isEmpty()) {
			errors.addAll(this.validateTruststoresSettings(truststores, isNew, securityContext));
		}

		return errors;
	}

	// Decrypts only when both a password and a context exist; otherwise the value comes back
	// unchanged, as on every call from the overloads without a security context.
	private String decryptPassword(String password, ConfigurationSecurityContext context)
			throws PlatformManagerException {
		if ((password != null) && (context != null)) {
			return context.decrypt(password);
		}
		return password; // not possible to decrypt
	}

	// Update path: isNew false, so repeated aliases raise no error and only decryption and the
	// per-entry checks apply.
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration,
			ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		return this.validate(runtimeComponent, (KeystoreTruststoreSettings) newConfiguration, securityContext, false);
	}
}
