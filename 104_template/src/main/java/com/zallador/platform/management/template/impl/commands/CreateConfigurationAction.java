/*
 * Creates a configuration on a runtime component and decides whether it is CURRENT or
 * PENDING_RESTART. The shared secret is passed to the service only when one is given. When the
 * owning command is an ApplyConfigurationsCommand with rollback enabled for the context, the new
 * instance is recorded for rollback. The status comes from the component's
 * COMMON-CONFIGURATION-TYPE-METADATA instances: the first whose metaConfigurationTypeId attribute
 * matches the created type is loaded, and its restartOnCreate attribute decides.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.configurationtypemetadata.ConfigurationTypeMetadata;
import com.zallador.platform.management.template.impl.RollbackConfigurationsService;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class CreateConfigurationAction extends ConfigurationAction {

	/**
	 * The attribute names read by the restart lookup below.
	 */
	private static final String META_ATTRIBUTE_RESTART_ON_CREATE = "restartOnCreate";
	private static final String META_CONFIGURATION_TYPE_ID = "metaConfigurationTypeId";
	private static final Logger logger = LoggerFactory.getSlf4jLogger(CreateConfigurationAction.class);

	/**
	 * The rollback service and the command context are used only when deciding whether to record
	 * the new configuration for rollback.
	 */
	private RollbackConfigurationsService rollbackConfigurationsService;
	private TemplateCommandContext commandContext;

	/**
	 * Sets the inherited command, which the base class's exception handlers need.
	 */
	public CreateConfigurationAction(BaseTemplateCommand command, RollbackConfigurationsService rollbackConfigurationService, TemplateCommandContext context) {
		this.command = command;
		this.commandContext = context;
		this.rollbackConfigurationsService = rollbackConfigurationService;
	}

	@Override
	protected ConfigurationStatus doAction(SecureConfigurationService configurationService, ConfigurationInstance configurationInstance, Object configuration, String sharedSecret) throws IOException,
			PlatformManagerException {
		logger.info("Creating a new configuration with id: {} for component with id: {}", configurationInstance.getId(), configurationInstance.getRuntimeComponentId());
		// A null secret selects the overload that takes no secret.
		if (sharedSecret != null) {
			configurationService.createConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getConfigurationTypeId(),
					configuration, sharedSecret);
		} else {
			configurationService.createConfiguration(configurationInstance.getRuntimeComponentId(), configurationInstance.getConfigurationTypeId(),
					configuration);
		}
		// Recording happens only after createConfiguration returns, so a failed create leaves
		// nothing to roll back. The entry is keyed by the template's alias.
		if (command instanceof ApplyConfigurationsCommand && ((ApplyConfigurationsCommand) command).isRollbackConfigurationsEnabled(commandContext)) {
			rollbackConfigurationsService.addNewConfiguration(commandContext.getTemplate().getAlias(), configurationInstance );
		}
		// The status is worked out after creation, from metadata held by the same component.
		return getConfigurationStatus(configurationService, configurationInstance);
	}

	private ConfigurationStatus getConfigurationStatus(SecureConfigurationService configurationService, ConfigurationInstance configurationInstance)
			throws IOException, PlatformManagerException {
		if (shouldRestartOnCreate(configurationService, configurationInstance)) {
			logger.debug("Created configuration instance {} requires restart.", configurationInstance.getId());
			return ConfigurationStatus.PENDING_RESTART;
		}
		return ConfigurationStatus.CURRENT;
	}
	
	private boolean shouldRestartOnCreate(SecureConfigurationService configurationService,
			ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
		// Lists every instance on the component and keeps the metadata type only. Each call
		// therefore queries the service again.
		Collection<ConfigurationInstance> metaConfigurationInstances = configurationService.getConfigurationInstances(configurationInstance.getRuntimeComponentId())
															 .stream()
															 .filter(ci -> "COMMON-CONFIGURATION-TYPE-METADATA".equals(ci.getConfigurationTypeId()))
												             .collect(Collectors.toList());

		// A null attribute is skipped before equals is called. With several matches, the order
		// returned by the service decides which one is used.
		Optional<ConfigurationInstance> metaConfigurationInstance = metaConfigurationInstances.stream()
				.filter(ci -> ci.getAttributes().get(META_CONFIGURATION_TYPE_ID) != null && ci.getAttributes().get(META_CONFIGURATION_TYPE_ID).equals(configurationInstance.getConfigurationTypeId()))
				.findFirst();

		// When no metadata instance matches the created type, the method returns false and the
		// status is CURRENT.
		if (metaConfigurationInstance.isPresent()) {
			logger.debug("Meta configuration type found for created configuration instance {}.", configurationInstance.getId());
			// Loads the CURRENT version of the metadata instance. The loaded object must be a
			// ConfigurationTypeMetadata, or the cast throws.
			Object loadedConfiguration = configurationService.loadConfiguration(configurationInstance.getRuntimeComponentId(),
					metaConfigurationInstance.get().getId(), ConfigurationStatus.CURRENT);
			ConfigurationTypeMetadata configTypeMetadata = (ConfigurationTypeMetadata) loadedConfiguration;
			return shouldRestartOnCreate(configTypeMetadata);
		}
		return false;
	}

	/**
	 * parseBoolean returns true only for "true" in any letter case. A missing value, null or "yes"
	 * all mean no restart.
	 */
	private boolean shouldRestartOnCreate(ConfigurationTypeMetadata configTypeMetadata) {
		String restartOnCreate = configTypeMetadata.getAttributes().get(META_ATTRIBUTE_RESTART_ON_CREATE);
		return Boolean.parseBoolean(restartOnCreate);
	}
	/**
	 * The three keys below are passed to Resources by the handlers in ConfigurationAction.
	 */
	@Override
	protected String getIllegalArgumentMessageKey() {
		return "SPMTEMW0004";
	}

	@Override
	protected String getUnsupportedOperationMessageKey() {
		return "SPMTEMW0005";
	}

	@Override
	protected String getInvalidRuntimeComponentMessageKey() {
		return "SPMTEMW0003";
	}

}
