/*
 * Applies a stored template to the installation. The constructor only stores the platform
 * services. init checks the metadata, its options and the services each selected option type
 * needs, then loads the stored template by alias into storedTemplate. execute reads that field, so
 * init must have run before it. execute builds a TemplateApplier from the same services, runs it
 * against the stored template and the requested metadata, reports the warnings it returns, and
 * wraps all of this in begin and end events.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.util.json.JsonSerializer;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.template.impl.executors.TemplateApplier;
import com.zallador.platform.management.template.impl.executors.TemplateDataSource;

import java.io.IOException;
import java.util.Collection;

final class ApplyTemplateOperation extends TemplateOperation<Void> {

    /**
     * Template loaded by alias at the end of init and passed to the applier in execute; it stays
     * null until init has completed.
     */
    private TemplateInfoModel storedTemplate;
    /**
     * These services may arrive as null: init rejects a null inventory or provisioning service
     * only when a PRODUCTS option is present, and a null configuration or inventory service only
     * when a CONFIGURATION option is present.
     */
    private InventoryExService inventoryService;
    private ProvisioningService provisioningService;
    private SecureConfigurationService configurationService;
    private TemplateDataSource templateDataSource;
    private LifecycleOperationsService lifecycleOperationsService;
    private BasicMonitoringService basicMonitoringService;
    private RuntimeStatusService runtimeStatusService;
    private InstanceManagementService instanceManagementService;
    private JsonSerializer jsonSerializer;
    /**
     * The final services are stored and passed on to TemplateApplier unchanged; nothing in this
     * class checks them for null.
     */
    private final TemplateEventSender eventSender;
    private final AdministrationService administrationService;
    private final JobManagerExService jobManagerExService;
    private final LocalInstallationRepositoryService localInstallationRepositoryService;
    private final RepositoryServiceEx repositoryService;
    private final RollbackConfigurationsService rollbackConfigurationsService;
    private final DeploymentStateService deploymentStateService;

    /**
     * Only assigns fields; all validation is left to init.
     */
    ApplyTemplateOperation(final TemplateMetadata templateMetadata, final TemplateDataSource templateDataSource,
            final InventoryExService inventoryService, final SecureConfigurationService configurationService,
            final RollbackConfigurationsService rollbackConfigurationsService,
            final DeploymentStateService deploymentStateService, final ProvisioningService provisioningService,
            final LifecycleOperationsService lifecycleOperationsService,
            final BasicMonitoringService basicMonitoringService, final RuntimeStatusService runtimeStatusService,
            final InstanceManagementService instanceManagementService, final JsonSerializer jsonSerializer,
            final TemplateEventSender eventSender, final AdministrationService administrationService,
            final JobManagerExService jobManagerService,
            final LocalInstallationRepositoryService localInstallationRepositoryService,
            final RepositoryServiceEx repositoryService) {
        super(Type.APPLY, templateMetadata);
        this.templateDataSource = templateDataSource;
        this.inventoryService = inventoryService;
        this.configurationService = configurationService;
        this.rollbackConfigurationsService = rollbackConfigurationsService;
        this.deploymentStateService = deploymentStateService;
        this.provisioningService = provisioningService;
        this.lifecycleOperationsService = lifecycleOperationsService;
        this.basicMonitoringService = basicMonitoringService;
        this.runtimeStatusService = runtimeStatusService;
        this.instanceManagementService = instanceManagementService;
        this.jsonSerializer = jsonSerializer;
        this.eventSender = eventSender;
        this.administrationService = administrationService;
        this.jobManagerExService = jobManagerService;
        this.localInstallationRepositoryService = localInstallationRepositoryService;
        this.repositoryService = repositoryService;
    }

    @Override
    protected void init() throws PlatformManagerException {
        // Both base-class checks run before any service check, so invalid metadata or a blank
        // alias is reported before a missing service.
        assertTemplateMetadataAndOptions();
        assertAliasNotEmpty();

        // One message code covers every missing-service case, so the message does not say which
        // service is absent.
        final String servicesAreNotInitializedMessageCode = "SPMTEME0021";
        // Products need both the inventory and the provisioning service, and the products option
        // must name a repository; e.g. a PRODUCTS option with an empty repository id fails with
        // SPMTEME0020 even when both services are set.
        if (templateMetadata.hasOptionForType(Types.PRODUCTS)) {
            if ((inventoryService == null) || (provisioningService == null)) {
                throw new IllegalStateException(getMessage(servicesAreNotInitializedMessageCode));
            }

            InventoryOption products = templateMetadata.getProducts();
            assertNotNullOrEmpty(products.getRepositoryId(), getMessage("SPMTEME0020"));
        }

        // Without a CONFIGURATION option, the configuration service is never checked here.
        if (templateMetadata.hasOptionForType(Types.CONFIGURATION)
                && ((configurationService == null) || (inventoryService == null))) {
            throw new IllegalStateException(getMessage(servicesAreNotInitializedMessageCode));
        }

        // The template is read only after every check has passed, so a rejected request never
        // touches the data source.
        storedTemplate = templateDataSource.retrieve(templateMetadata.getAlias());
    }

    /**
     * Resolves a localized message for the key, using this class to locate the resources.
     */
    private String getMessage(final String messageKey) {
        return Resources.getMessage(messageKey, ApplyTemplateOperation.class);
    }

    @Override
    public Void execute() throws PlatformManagerException {
        // The begin event goes out before the applier is built, and the finally block sends the
        // end event after success, failure or any exception thrown inside the try.
        eventSender.sendBeginEvent();
        // A new applier is built on each execute call from the services held here, including the
        // event sender, so it can emit its own events.
        final TemplateApplier templateApplier = new TemplateApplier(configurationService,rollbackConfigurationsService, deploymentStateService,provisioningService, inventoryService,
                lifecycleOperationsService, basicMonitoringService,
                runtimeStatusService, instanceManagementService,
                jsonSerializer, eventSender, administrationService,
                jobManagerExService, localInstallationRepositoryService, repositoryService);
        try {
            // Warnings never fail the operation; they go to reportWarnings under code SPMTEMW0002
            // together with the operation's string form.
            final Collection<String> warnings = templateApplier.execute(storedTemplate, templateMetadata);
            reportWarnings(warnings, "SPMTEMW0002", operation.toString());
        } catch (final IOException e) {
            throw new PlatformManagerException(e);
        } finally {
            eventSender.sendEndEvent();
        }
        // Void result: callers see only the side effects or an exception.
        return null;
    }

}
