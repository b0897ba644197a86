/*
 * Deletes one configuration instance, found by its runtime component id and instance id, and
 * returns the status the configuration service reports. The configuration and shared secret
 * arguments are ignored. Exception handling and warnings come from ConfigurationAction, using the
 * three message keys below.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;

import org.slf4j.Logger;

public class DeleteConfigurationAction extends ConfigurationAction {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(DeleteConfigurationAction.class);

	/**
	 * Sets the inherited command, which receives the warnings from the base handlers.
	 */
	public DeleteConfigurationAction(BaseTemplateCommand command) {
		this.command = command;
	}

	@Override
	protected ConfigurationStatus doAction(SecureConfigurationService configurationService,
			ConfigurationInstance configurationInstance, Object configuration, String sharedSecret)
					throws IOException, PlatformManagerException {
		logger.info("Deleting configuration instance with id: {} for component with id: {}, which is not present in the template.", configurationInstance.getId(), configurationInstance.getRuntimeComponentId());
		// Passes the instance id, not the configuration type id, as the identifier to delete.
		return configurationService.deleteConfiguration(configurationInstance.getRuntimeComponentId(),
				configurationInstance.getId());
	}

	@Override
	protected String getIllegalArgumentMessageKey() {
		return "SPMTEME0015";
	}

	@Override
	protected String getUnsupportedOperationMessageKey() {
		return "SPMTEME0014";
	}

	@Override
	protected String getInvalidRuntimeComponentMessageKey() {
		return "SPMTEME0016";
	}
}
