package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.TemplateOperationResult;
import com.zallador.platform.management.common.template.TemplateService;
import com.zallador.platform.management.common.util.json.JsonSerializer;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.template.TemplateMetadataFactory;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.template.impl.executors.SnapshotTemplateStorage;
import com.zallador.platform.management.template.impl.executors.TemplateDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * Implementation of {@link TemplateService}.
 *
 * The implementation is responsible for the creation of {@link TemplateOperationResult} and the delegation of
 * template operations to the executors.
 *
 */
@Component(service = TemplateService.class)
public class TemplateServiceImpl implements TemplateService {

    /**
     * Default 'file' URI scheme.
     */
    public static final String FILE_URI_SCHEME = "file:";

    /**
     * File extension for text file.
     */
    public final static String FILE_EXTENSION_TXT = ".txt";

    /**
     * File extension for XML file.
     */
    public final static String FILE_EXTENSION_XML = ".xml";

    /**
     * The TEMPLATE group id that will be associated to each Job and shown for each job submitted to the Job Manager Service
     * on behalf of Template Service operations.
     */
    private static final String JOB_MANAGER_TEMPLATE_GROUP_ID = "TEMPLATE";

    /**
     * The job manager service reference.
     */
    private AtomicReference<JobManagerExService> jobManagerService = new AtomicReference<>();

    /**
     * The inventory service reference.
     */
    private AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();

    /**
     * Configuration service reference.
     */
    private AtomicReference<SecureConfigurationService> configurationService = new AtomicReference<SecureConfigurationService>();

    /**
     * Rollback configuration service reference.
     */
    private AtomicReference<RollbackConfigurationsService> rollbackConfigurationService = new AtomicReference<RollbackConfigurationsService>();

    /**
     * Deployment state service reference.
     */
    private AtomicReference<DeploymentStateService> deploymentStateService = new AtomicReference<DeploymentStateService>();

    /**
     * Template data source.
     */
    private TemplateDataSource templateDataSource;

    /**
     * Provisioning service reference.
     */
    private AtomicReference<ProvisioningService> provisioningService = new AtomicReference<ProvisioningService>();

    /**
     * Lifecycle service reference.
     */
    private AtomicReference<LifecycleOperationsService> lifecycleOperationsService = new AtomicReference<>();

    /**
     * BasicMonitoring service reference.
     */
    private AtomicReference<BasicMonitoringService> basicMonitoringService = new AtomicReference<>();

    /**
     * RuntimeStatus service reference.
     */
    private AtomicReference<RuntimeStatusService> runtimeStatusService = new AtomicReference<>();

    /**
     * The instance manager service reference.
     */
    private AtomicReference<InstanceManagementService> instanceManagementService = new AtomicReference<>();

    /**
     * The jsonSerializer reference.
     */
    private AtomicReference<JsonSerializer> jsonSerializerService = new AtomicReference<>();

    /**
     * The event sender reference.
     */
    private AtomicReference<TemplateEventSender> eventSender = new AtomicReference<>();

    /**
     * The administration service reference.
     */
    private AtomicReference<AdministrationService> administrationService = new AtomicReference<>();

    /**
     * The Local Installation Repository service reference.
     */
    private AtomicReference<LocalInstallationRepositoryService> localInstallationRepositoryService = new AtomicReference<>();

    /**
     * The Repository service reference.
     */
    private AtomicReference<RepositoryServiceEx> repositoryService = new AtomicReference<>();

    /**
     * The snapshot storage reference.
     */
    private AtomicReference<SnapshotTemplateStorage> snapshotTemplateStorageRef = new AtomicReference<>();

    /**
     * Initializes the service.
     */
    @Activate
    public void activate() {
        // Configuration service, inventory service and snapshot storage are captured once here;
        // rebinding any of them later does not reach templateDataSource, which stays null until
        // this method runs.
        this.templateDataSource = new TemplateDataSource(configurationService.get(), inventoryService.get(), snapshotTemplateStorageRef.get());
    }

    /**
     * Creates a template with a user provided metadata containing the template alias.
     *
     * @param templateMetadata The metadata supplied by the user
     * @return result information containing the id of the started job
     * @throws com.zallador.platform.management.common.exceptions.PlatformManagerException
     *
     */
    public TemplateOperationResult createTemplate(TemplateMetadata templateMetadata) throws PlatformManagerException {
        // Inventory and configuration services are read at call time, while templateDataSource is
        // the one built in activate().
        CreateTemplateOperation createTemplateOperation = new CreateTemplateOperation(templateMetadata, templateDataSource, inventoryService.get(), configurationService.get());
        // Returns as soon as the job is submitted; completion is tracked through the job id.
        return startAsyncTemplateOperation(createTemplateOperation);
    }

    /**
     * Applies a template. The user must supply the template alias for disambiguation.
     *
     * @param templateAlias  the template alias.
     * @param templateMetadata The template metadata to apply
     * @return result information containing the id of the started job
     * @throws com.zallador.platform.management.common.exceptions.PlatformManagerException
     */
    @Override
    public TemplateOperationResult applyTemplate(String templateAlias, TemplateMetadata templateMetadata) throws PlatformManagerException {
        InventoryExService inventory = inventoryService.get();
        // The apply runs against a copy carrying templateAlias as its alias, so the alias argument
        // decides which template is applied.
        TemplateMetadata copyTemplateMetadata = TemplateMetadataFactory.copyTemplateMetadata(templateMetadata, templateAlias);
        // Every service reference is read now; one that is unbound at this moment is passed as
        // null, and a later rebind does not reach this operation.
        ApplyTemplateOperation applyTemplateOperation = new ApplyTemplateOperation(copyTemplateMetadata,
                                                                                   templateDataSource,
                                                                                   inventory,
                                                                                   configurationService.get(),
                                                                                   rollbackConfigurationService.get(),
                                                                                   deploymentStateService.get(),
                                                                                   provisioningService.get(),
                                                                                   lifecycleOperationsService.get(),
                                                                                   basicMonitoringService.get(),
                                                                                   runtimeStatusService.get(),
                                                                                   instanceManagementService.get(),
                                                                                   jsonSerializerService.get(),
                                                                                   eventSender.get(),
                                                                                   administrationService.get(),
                                                                                   jobManagerService.get(),
                                                                                   localInstallationRepositoryService.get(),
                                                                                   repositoryService.get());
        return startAsyncTemplateOperation(applyTemplateOperation);
    }

    /**
     * Imports a template from a file. The user must supply a proper file for disambiguation.
     *
     * @param template the template to import.
     * @return the template alias.
     * @throws com.zallador.platform.management.common.exceptions.PlatformManagerException in the case of error.
     */
    @Override
    public String importTemplate(File template) throws PlatformManagerException {
        // Runs synchronously: init(), then start and block until the job finishes; the result is
        // the imported template alias.
        ImportTemplateOperation importTemplateOperation = new ImportTemplateOperation(template, templateDataSource);
        startSyncTemplateOperation(importTemplateOperation);
        // Read only after waitForResult returned, so the job thread has already finished.
        return importTemplateOperation.getResult();
    }

    /**
     * Export the template to a zip file.
     *
     * @return the zip file representing the template.
     * @throws PlatformManagerException in the case of error.
     */
    public File exportTemplate(String templateAlias) throws PlatformManagerException {
        // Export needs only the alias, so alias-only metadata without options is used.
        TemplateMetadataImpl templateMetadata = new TemplateMetadataImpl(templateAlias);
        ExportTemplateOperation exportTemplateOperation = new ExportTemplateOperation(templateMetadata, templateDataSource);
        startSyncTemplateOperation(exportTemplateOperation);
        return exportTemplateOperation.getResult();
    }

    /**
     * Gets the collection of all local template metadata.
     *
     * @return the collection of all local template metadata.
     */
    public Collection<TemplateMetadata> retrieveTemplatesMetadata() {
        List<TemplateMetadata> templatesMetadata = new ArrayList<>();
        Collection<TemplateInfoModel> templates = retrieveTemplates();
        for (TemplateInfoModel templateInfoModel : templates) {
            templatesMetadata.add(templateInfoModel.getTemplateMetadata());
        }
        // Read-only view in the order retrieve() yields; callers cannot add or remove entries.
        return Collections.unmodifiableCollection(templatesMetadata);
    }

    /**
     * Gets template metadata for a particular alias
     *
     * @return template metadata for a particular alias or null if not found
     * @throws IllegalArgumentException if argument is null
     */
    @Override
    public TemplateInfoModel retrieveTemplate(String templateAlias) {
        // A null alias is refused with a localized message; an unknown alias returns null instead.
        if (templateAlias == null) {
            final String message = Resources.getMessage("SPMTEME0038", TemplateServiceImpl.class);
            throw new IllegalArgumentException(message);
        }

        // Linear scan over all templates; the first exact, case-sensitive alias match wins.
        Collection<TemplateInfoModel> retrievedTemplates = retrieveTemplates();
        for (TemplateInfoModel retrievedTemplate : retrievedTemplates) {
            if (templateAlias.equals(retrievedTemplate.getAlias())) {
                return retrievedTemplate;
            }
        }
        return null;

    }

    /**
     * Deletes a template. The user must supply the template alias for disambiguation.
     *
     * @param templateAlias the template alias.
     * @throws PlatformManagerException
     * @throws IOException
     */
    public void deleteTemplate(String templateAlias) throws PlatformManagerException, IOException {
        // Delegates to the data source captured in activate().
        this.templateDataSource.deleteTemplate(templateAlias);
    }

    /**
     * Gets the collection of all local template information objects.
     *
     * @return the collection of all local template information objects.
     */
    public Collection<TemplateInfoModel> retrieveTemplates() {
        return this.templateDataSource.retrieve();
    }

    /**
     * Starts the specified template operation.
     *
     * @param templateOperation the template operation to be started.
     * @return the result of the template operation asynchronously.
     * @throws PlatformManagerException in the case of error.
     */
    private TemplateOperationResult startAsyncTemplateOperation(TemplateOperation<?> templateOperation) throws PlatformManagerException {
        // init() runs on the caller's thread before submission, so its errors reach the caller
        // directly and no job is created for them.
        templateOperation.init();
        // Asynchronous jobs are tagged with the TEMPLATE group id; synchronous ones are started
        // without it.
        Job<?> job = getJobManagerService().start(JOB_MANAGER_TEMPLATE_GROUP_ID, templateOperation);
        // Only the job id is reported back; the operation's own result is not exposed through this
        // object.
        return new TemplateOperationResultImpl(job.getId(), templateOperation);
    }

    /**
     * Starts the specified template operation and waits for its completion.
     *
     * @param templateOperation the template operation to start synchronously.
     * @throws PlatformManagerException in the case of error.
     */
    private void startSyncTemplateOperation(TemplateOperation<?> templateOperation) throws PlatformManagerException {
        templateOperation.init();
        // Blocks the calling thread until the job completes.
        getJobManagerService().start(templateOperation).waitForResult();
    }

    /**
     * Gets the job manager service reference.
     */
    private JobManagerExService getJobManagerService() {
        // Null until the job manager has been bound.
        return jobManagerService.get();
    }

    /**
     * Declarative Services setter method for the job manager service.
     */
    @Reference
    public void setJobManagerService(JobManagerExService jobManagerService) {
        // Plain set: job manager, inventory and configuration have no unset method, so the last
        // bound instance is kept.
        this.jobManagerService.set(jobManagerService);
    }

    /**
     * Declarative Services setter method for the inventory service.
     */
    @Reference
    public void setInventoryService(InventoryExService inventoryService) {
        // Captured by templateDataSource in activate(); a later set only affects operations that
        // receive the service directly, such as create and apply.
        this.inventoryService.set(inventoryService);
    }

    /**
     * Declarative Services setter method for the configuration service.
     */
    @Reference
    public void setConfigurationService(SecureConfigurationService configurationService) {
        // Same as inventory: templateDataSource keeps the instance seen in activate(), while
        // create and apply read the current one.
        this.configurationService.set(configurationService);
    }

    /**
     * Declarative Services setter method for the provisioning service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetProvisioningService")
    public void setProvisioningService(ProvisioningService provisioningService) {
        this.provisioningService.set(provisioningService);
    }

    /**
     * Declarative Services unsetter method for the provisioning service.
     */
    public void unsetProvisioningService(ProvisioningService service) {
        // compareAndSet clears the reference only if this instance is still the bound one, so a
        // replacement bound before the old service is unbound is kept.
        this.provisioningService.compareAndSet(service, null);
    }

    /**
     * Declarative Services setter method for the lifecycle service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetLifecycleService")
    public void setLifecycleService(LifecycleOperationsService lifecycleOperationsService) {
        this.lifecycleOperationsService.set(lifecycleOperationsService);
    }

    /**
     * Declarative Services unsetter method for the lifecycle service.
     */
    public void unsetLifecycleService(LifecycleOperationsService service) {
        this.lifecycleOperationsService.compareAndSet(service, null);

    }

    /**
     * Declarative Services setter method for the basic monitoring service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetBasicMonitoringService")
    public void setBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // Basic monitoring and runtime status are bound and unbound separately, so either may be
        // null while the other is set.
        this.basicMonitoringService.set(basicMonitoringService);
    }

    /**
     * Declarative Services setter method for the runtime status service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetRuntimeStatusService")
    public void setRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        this.runtimeStatusService.set(runtimeStatusService);
    }

    /**
     * Declarative Services unsetter method for the basic monitoring service.
     */
    public void unsetBasicMonitoringService(BasicMonitoringService service) {
        this.basicMonitoringService.compareAndSet(service, null);

    }

    /**
     * Declarative Services unsetter method for the runtime status service.
     */
    public void unsetRuntimeStatusService(RuntimeStatusService service) {
        this.runtimeStatusService.compareAndSet(service, null);

    }

    /**
     * Declarative Services setter method for the instance manager service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetInstanceManagementService")
    public void setInstanceManagementService(InstanceManagementService instanceManagementService) {
        this.instanceManagementService.set(instanceManagementService);
    }

    /**
     * Declarative Services unsetter method for the instance manager service.
     */
    public void unsetInstanceManagementService(InstanceManagementService service) {
        this.instanceManagementService.compareAndSet(service, null);

    }

    /**
     * Declarative Services setter method for JSON serializer.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetJsonSerializer")
    public void setJsonSerializer(JsonSerializer jsonSerializer) {
        this.jsonSerializerService.set(jsonSerializer);
    }

    /**
     * Declarative Services unsetter method for JSON serializer.
     */
    public void unsetJsonSerializer(JsonSerializer jsonSerializer) {
        this.jsonSerializerService.compareAndSet(jsonSerializer, null);

    }

    /**
     * Declarative Services setter method for the event sender.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetEventSender")
    public void setEventSender(TemplateEventSender eventSender) {
        this.eventSender.set(eventSender);
    }

    /**
     * Declarative Services unsetter method for the event sender.
     */
    public void unsetEventSender(TemplateEventSender eventSender_) {
        this.eventSender.compareAndSet(eventSender_, null);
    }

    /**
     * Declarative Services setter method for the administration service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetAdministrationService")
    public void setAdministrationService(AdministrationService administrationService) {
        this.administrationService.set(administrationService);
    }

    /**
     * Declarative Services unsetter method for the administration service.
     */
    public void unsetAdministrationService(AdministrationService service) {
        this.administrationService.compareAndSet(service, null);

    }

    /**
     * Declarative Services setter method for the Local Installation Repository service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetLocalInstallationRepositoryService")
    public void setLocalInstallationRepositoryService(LocalInstallationRepositoryService localInstallationRepositoryService) {
        this.localInstallationRepositoryService.set(localInstallationRepositoryService);
    }

    /**
     * Declarative Services unsetter method for the Local Installation Repository service.
     */
    public void unsetLocalInstallationRepositoryService(LocalInstallationRepositoryService localInstallationRepositoryService) {
        this.localInstallationRepositoryService.compareAndSet(localInstallationRepositoryService, null);
    }

    /**
     * Declarative Services setter method for the Repository service.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetRepositoryService")
    public void setRepositoryService(RepositoryServiceEx repositoryService) {
        this.repositoryService.set(repositoryService);
    }

    /**
     * Declarative Services unsetter method for the Repository service.
     */
    public void unsetRepositoryService(RepositoryServiceEx repositoryService) {
        this.repositoryService.compareAndSet(repositoryService, null);
    }

    /**
     * Declarative Services setter method for the rollback configuration service.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetRollbackConfigurationService")
    public void setRollbackConfigurationService(RollbackConfigurationsService rollbackConfigurationService) {
        // The rollback configuration service is passed only to apply operations.
        this.rollbackConfigurationService.set(rollbackConfigurationService);
    }

    /**
     * Declarative Services unsetter method for the rollback configuration service.
     */
    public void unsetRollbackConfigurationService(RollbackConfigurationsService rollbackConfigurationService) {
        this.rollbackConfigurationService.compareAndSet(rollbackConfigurationService, null);
    }

    /**
     * Declarative Services setter method for the deployment state service.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetDeploymentStateService")
    public void setDeploymentStateService(DeploymentStateService deploymentStateService) {
        this.deploymentStateService.set(deploymentStateService);
    }

    /**
     * Declarative Services unsetter method for the deployment state service.
     */
    public void unsetDeploymentStateService(DeploymentStateService deploymentStateService) {
        this.deploymentStateService.compareAndSet(deploymentStateService, null);
    }

    /**
     * Declarative Services setter method for the snapshot storage.
     */
    @Reference(unbind = "unsetSnapshotTemplateStorage")
    public void setSnapshotTemplateStorage(SnapshotTemplateStorage snapshotTemplateStorage) {
        // Takes effect for template storage only after the next activate(), because
        // templateDataSource captured the storage at activation.
        this.snapshotTemplateStorageRef.set(snapshotTemplateStorage);
    }

    /**
     * Declarative Services unsetter method for the snapshot storage.
     */
    public void unsetSnapshotTemplateStorage(SnapshotTemplateStorage snapshotTemplateStorage) {
        // Clearing this reference does not affect templateDataSource, which keeps the instance
        // captured in activate().
        this.snapshotTemplateStorageRef.compareAndSet(snapshotTemplateStorage, null);
    }
}
