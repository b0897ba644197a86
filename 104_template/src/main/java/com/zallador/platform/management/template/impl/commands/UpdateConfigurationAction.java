/*
 * Updates one existing configuration instance through the secure configuration service and skips
 * the write when the stored data already matches. doAction first loads the current data and
 * compares it with the new data. If they differ, it calls the update overload chosen by whether a
 * shared secret was given, and it turns an unsupported update into an UNKNOWN status. The three
 * key getters give this action its own message keys.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;

public class UpdateConfigurationAction extends ConfigurationAction {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(UpdateConfigurationAction.class);
	public UpdateConfigurationAction(final BaseTemplateCommand command) {
		// Stores the owning command in the field inherited from ConfigurationAction.
		this.command = command;
	}

	@Override
	protected ConfigurationStatus doAction(final SecureConfigurationService configurationService,
			final ConfigurationInstance configurationInstance, final Object configuration, final String sharedSecret)
			throws IOException, PlatformManagerException {
		logger.info("Updating an existing configuration with id: {} for component with id: {}", configurationInstance.getId(),
				configurationInstance.getRuntimeComponentId());
		// Equal data returns CURRENT without any update call, so an unchanged template leaves the
		// stored configuration untouched.
		if (equalConfigurationData(configurationService, configurationInstance, configuration)) {
			return ConfigurationStatus.CURRENT;
		}
		try {
			// A non-null secret selects the overload that takes the secret; otherwise the overload
			// without it is used.
			if (sharedSecret != null) {
				return configurationService.updateConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getId(), configuration, sharedSecret);
			} else { 
				return configurationService.updateConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getId(), configuration);
			}
		} catch (final UnsupportedOperationException e) {
			logger.info("Configuration Instance id {} of type {} does not support UPDATE and will be ignored. {}",
					configurationInstance.getId(), configurationInstance.getConfigurationTypeId(), Optional.ofNullable(e.getMessage()).orElse(""));
			// The unsupported case is reported as the UNKNOWN status instead of being propagated
			// as an exception.
			return ConfigurationStatus.UNKNOWN;
		}
	}
	
	private boolean equalConfigurationData(final ConfigurationService configurationService, final ConfigurationInstance configurationInstance, final Object configuration) throws IOException, PlatformManagerException {
		// Equality is decided by the new configuration object's equals, compared against the data
		// loaded with status CURRENT.
		final Object currentConfiguration = configurationService.loadConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getId(), ConfigurationStatus.CURRENT);
		return configuration.equals(currentConfiguration);
	}

	@Override
	protected String getIllegalArgumentMessageKey() {
		return "SPMTEMW0009";
	}

	@Override
	protected String getUnsupportedOperationMessageKey() {
		return "SPMTEMW0011";
	}

	@Override
	protected String getInvalidRuntimeComponentMessageKey() {
		return "SPMTEMW0007";
	}
}
