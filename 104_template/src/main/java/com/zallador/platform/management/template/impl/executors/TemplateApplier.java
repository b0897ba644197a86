/*
 * Applies a template by running one command per template section in a fixed sequence. It fills the
 * base executor's command map with install, migrate, file, instance and configuration commands
 * built from the injected services. It overrides the type list so the inherited execute walks
 * PRODUCTS, FIXES, MIGRATION, FILES, INSTANCES, FIXES again and CONFIGURATION. The inherited
 * execute runs a mapped command only when the template metadata has an option for that type, and
 * it gathers each command's warnings. It calls initCommands on every run, so each application gets
 * freshly built commands.
 */
package com.zallador.platform.management.template.impl.executors;

import static com.zallador.platform.management.common.template.Types.CONFIGURATION;
import static com.zallador.platform.management.common.template.Types.FILES;
import static com.zallador.platform.management.common.template.Types.FIXES;
import static com.zallador.platform.management.common.template.Types.INSTANCES;
import static com.zallador.platform.management.common.template.Types.MIGRATION;
import static com.zallador.platform.management.common.template.Types.PRODUCTS;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.util.json.JsonSerializer;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.template.impl.RollbackConfigurationsService;
import com.zallador.platform.management.template.impl.commands.ApplyConfigurationsCommand;
import com.zallador.platform.management.template.impl.commands.ApplyFilesCommand;
import com.zallador.platform.management.template.impl.commands.CreateInstancesCommand;
import com.zallador.platform.management.template.impl.commands.MigrateCommand;
import com.zallador.platform.management.template.impl.commands.ResolveAllFixesCommand;
import com.zallador.platform.management.template.impl.commands.SortApplyConfigurationsCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCompositeCommand;
import com.zallador.platform.management.template.impl.commands.UpdateInstancesCommand;
import com.zallador.platform.management.template.impl.commands.install.InstallFixesCommand;
import com.zallador.platform.management.template.impl.commands.install.InstallProductsCommand;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * This class encapsulates the Template Applying process phases.
 */
public class TemplateApplier extends TemplateCommandsExecutor {
	/**
	 * These services are kept only to be handed to the commands built in initCommands; this class
	 * calls none of them directly.
	 */
	private final SecureConfigurationService configurationService;
	private final RollbackConfigurationsService rollbackConfigurationsService;
	private final DeploymentStateService deploymentStateService;
	private final ProvisioningService provisioningService;
	private final InventoryExService inventoryService;
	private final LifecycleOperationsService lifecycleOperationsService;
	private final BasicMonitoringService basicMonitoringService;
	private final RuntimeStatusService runtimeStatusService;
	private final InstanceManagementService instanceManagementService;
	private final TemplateEventSender eventSender;
	private final JsonSerializer jsonSerializer;
	private final AdministrationService administrationService;
	private final JobManagerExService jobManagerService;
	private final LocalInstallationRepositoryService localInstallationRepositoryService;
	private final RepositoryServiceEx repositoryService;

	/**
	 * Parameter order differs from field order near the end: jsonSerializer is the tenth argument
	 * and eventSender the eleventh, so callers must follow this list, not the field declarations.
	 */
	public TemplateApplier(SecureConfigurationService configurationService,
                          RollbackConfigurationsService rollbackConfigurationsService,
                          DeploymentStateService deploymentRuntimeStateService,
                          ProvisioningService provisioningService,
                          InventoryExService inventoryService,
                          LifecycleOperationsService lifecycleOperationsService,
                          BasicMonitoringService basicMonitoringService,
                          RuntimeStatusService runtimeStatusService,
                          InstanceManagementService instanceManagementService,
                          JsonSerializer jsonSerializer,
                          TemplateEventSender eventSender,
                          AdministrationService administrationService,
                          JobManagerExService jobManagerService,
                          LocalInstallationRepositoryService localInstallationRepositoryService,
                          RepositoryServiceEx repositoryService) {
		super();
		this.configurationService = configurationService;
		this.rollbackConfigurationsService = rollbackConfigurationsService;
		this.deploymentStateService = deploymentRuntimeStateService;
		this.provisioningService = provisioningService;
		this.inventoryService = inventoryService;
		this.lifecycleOperationsService = lifecycleOperationsService;
		this.basicMonitoringService = basicMonitoringService;
		this.runtimeStatusService = runtimeStatusService;
		this.instanceManagementService = instanceManagementService;
		this.jsonSerializer = jsonSerializer;
		this.eventSender = eventSender;
		this.administrationService = administrationService;
		this.jobManagerService = jobManagerService;
		this.localInstallationRepositoryService = localInstallationRepositoryService;
		this.repositoryService = repositoryService;
	}

	@Override
	public Collection<Types> getExecutionTypes() {
		// FIXES appears twice. With a fixes option set, the same FIXES composite from the map runs
		// right after products and again after instances, and its warnings are collected on each
		// pass. Types absent from this list never run, even if they are in the map.
		return Arrays.asList(PRODUCTS, FIXES, MIGRATION, FILES,
				INSTANCES,
				FIXES, CONFIGURATION);
	}

	@Override
	protected void initCommands(Map<Types, TemplateCommand> commands) throws PlatformManagerException {
		// Every type returned by getExecutionTypes gets an entry here, so no listed type is
		// skipped for lack of a command. A later put with the same key would replace an earlier
		// one.
		try {
			commands.put(PRODUCTS, new InstallProductsCommand(provisioningService));
			// The configuration steps are handed to the composite in the order sort, unmarshal,
			// apply, and only the apply step receives the event sender.
			commands.put(
					CONFIGURATION,
					TemplateCompositeCommand.create(
							new SortApplyConfigurationsCommand(),
							new UnmarshallConfigurationDataCommand(configurationService, jsonSerializer),
							new ApplyConfigurationsCommand(
									inventoryService,
									configurationService,
									rollbackConfigurationsService,
									deploymentStateService,
									lifecycleOperationsService,
									basicMonitoringService,
									runtimeStatusService,
									eventSender)));
			// Fix resolution against both repository services and the inventory is handed over
			// before installation through the provisioning service.
			commands.put(
					FIXES,
					TemplateCompositeCommand.create(
							new ResolveAllFixesCommand(repositoryService,
									localInstallationRepositoryService, inventoryService),
							new InstallFixesCommand(provisioningService)));
			commands.put(FILES, new ApplyFilesCommand());
			// Instance creation is listed before instance update; both share the instance
			// management service, the inventory and the event sender.
			commands.put(INSTANCES,
					TemplateCompositeCommand.create(new CreateInstancesCommand(instanceManagementService,
									inventoryService, eventSender),
							new UpdateInstancesCommand(instanceManagementService,
									inventoryService, eventSender)));
			commands.put(MIGRATION, new MigrateCommand(administrationService, jobManagerService));

		} catch (JAXBException e) {
			// A checked JAXBException can reach here only from a constructor in the try block.
			// Wrapping it keeps initCommands within its declared PlatformManagerException, and
			// since the base execute calls initCommands first, no command runs when it fails.
			throw new PlatformManagerException(e);
		}
	}
}
