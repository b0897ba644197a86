/*
 * Validates JAAS realm configuration text for the COMMON-JAAS-REALMS type by parsing it into
 * login-context entries with JAASRealmsHelper. A parse failure of any kind is logged and rethrown
 * as a ConfigurationValidationException that carries one ERROR message. Checks on existing
 * instances first reject null or blank content and then reuse the same parse check, while
 * deletions pass without any check. The overloads without a security context delegate with null,
 * and no method here reads the context.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.tools.JAASRealmsHelper;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;

/**
 * The wildcard runtimeComponentId lets this validator apply to every runtime component, but only
 * for the COMMON-JAAS-REALMS configuration type, and it is published under both validator
 * interfaces.
 */
@Component(service = { ConfigurationValidator.class, SecureConfigurationValidator.class }, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-JAAS-REALMS" })
public class CommonJAASRealmConfigurationValidator implements SecureConfigurationValidator {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonJAASRealmConfigurationValidator.class);

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {
		// A null security context is harmless because the four-argument overload never reads it.
		return validateNewConfiguration(runtimeComponent, configurationType, newConfiguration, null);
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
			throws ConfigurationValidationException {
		return validateExistingConfiguration(runtimeComponent, configurationInstance, oldConfiguration, newConfiguration, null);
	}

	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
		// A deletion never produces messages or throws, so any realm can be removed without
		// passing a check here.
		return Collections.emptyList();
	}

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationType configurationType, Object newConfiguration, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		Set<SAGLoginContextEntry> entries = null;
		try {
			// A null newConfiguration also lands in the catch below, because the toString call
			// sits inside the try.
			entries = JAASRealmsHelper.getEntriesFromString(newConfiguration.toString());
		} catch (Exception ex) {
			// Every exception, checked or runtime, is logged with its stack trace and turned into
			// an ERROR message that reuses the parser's own exception text.
			logger.error("while validating configuration", ex);
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(
					Severity.ERROR, ex.getMessage(), "Provide valid configuration.")));
		}
		// The catch always throws, so entries is assigned by the time this line runs; content that
		// declares two login contexts, for example, yields "Number of realms: 2".
		return Collections.singletonList(ValidationMessage.Factory.create(Severity.INFO, "Successfully parsed JAAS Realm.", "Number of realms: " + entries.size()));
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException {
		// The trim makes whitespace-only content count as empty, so input such as "  \n" is
		// rejected before it reaches the parser.
		if (newConfiguration != null && !newConfiguration.toString().trim().isEmpty()) {
			// The type is passed as null because the parse path never reads it.
			return validateNewConfiguration(runtimeComponent, null, newConfiguration);
		} else {
			throw new ConfigurationValidationException(Collections.singletonList(ValidationMessage.Factory.create(
					Severity.ERROR, "The provided configuration is null or empty.", "Provide configuration which is not empty.")));
		}
	}
}
