/*
 * OSGi component that watches the inbound template directory under the profile directory. For each
 * newly created regular file it imports the file as a template, waits for the bundles of the
 * products the template depends on, applies it, and hands the file to an
 * AppliedTemplateFileProcessor job bound to the apply job. If any step up to and including apply
 * throws, it starts a processor without a job instead, which moves the file to the failed
 * directory, and the error is rethrown wrapped. The three collaborating services are bound
 * dynamically and held in AtomicReferences. The prerequisite wait is bounded polling, tuned
 * through system properties.
 */
package com.zallador.platform.management.template.dropins.observer.impl;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateOperationResult;
import com.zallador.platform.management.common.template.TemplateService;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.core.directory.watch.DirectoryChangeObserver;
import com.zallador.platform.management.core.directory.watch.type.DirectoryChangeType;
import com.zallador.platform.management.inventory.PluginManager;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.template.common.Instance;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This class is responsible for observing the modifications of the inbound template directory and performing related
 * with the new template actions.
 */
@Component(service = DirectoryChangeObserver.class)
public class TemplateDropinsChangeObserverImpl implements DirectoryChangeObserver {

    /**
     * Derives the product ids a template needs from its fixes and instances, then polls the plugin
     * manager until their bundles are active. Non-static so it can reach the outer pluginManager
     * reference and the wait constants.
     */
    class TemplatePrerequisiteResolver {
        private final TemplateInfoModel importedTemplate;

        public TemplatePrerequisiteResolver(TemplateInfoModel importedTemplate) {
            this.importedTemplate = importedTemplate;
        }

        /**
         * Looks at the imported template and extracts inventory dependencies. After obtaining the set of inventory
         * dependencies, it waits for the {@link Bundle} objects to reach {@link Bundle#ACTIVE} status.
         * 
         * @throws IOException
         * @throws PlatformManagerException
         */
        void waitForInventoryPrerequisites() throws IOException, PlatformManagerException {
            Set<String> prerequisiteInventoryProductIds = retrievePrerequisiteProductIds();
            // Never fails because bundles stay inactive: after the last attempt for an id it just
            // moves on, so apply goes ahead anyway.
            waitForPrerequisiteProductIds(prerequisiteInventoryProductIds);
        }

        private Set<String> retrievePrerequisiteProductIds() throws IOException {
            // A set, so a product id named by several fixes or instances is waited for only once.
            Set<String> prerequisiteInventoryProductIds = new HashSet<>();
            prerequisiteInventoryProductIds.addAll(retrieveFixesPrerequisiteProductId());
            prerequisiteInventoryProductIds.addAll(retrieveInstancesPrerequisiteProductId());
            return prerequisiteInventoryProductIds;
        }

        private void waitForPrerequisiteProductIds(Set<String> prerequisiteInventoryProductIds)
                throws PlatformManagerException {
            for (String prerequisiteInventoryProductId : prerequisiteInventoryProductIds) {
                waitForPrerequisiteProductId(prerequisiteInventoryProductId);
            }
        }

        /**
         * True when every bundle returned for the id is ACTIVE. An empty collection counts as
         * active, so ids without bundles cause no wait. Stops at the first inactive bundle and
         * logs its symbolic name.
         */
        private boolean allAvailableBundlesAreActiveFor(String prerequisiteInventoryProductId) {
            Collection<Bundle> productBundles = pluginManager.get().getBundles(prerequisiteInventoryProductId);
            boolean result = true;
            for (Bundle productBundle : productBundles) {
                int productBundleState = productBundle.getState();
                if (productBundleState != Bundle.ACTIVE) {
                    result = false;
                    LOGGER.info("Bundle is still not active: {}", productBundle.getSymbolicName());
                    break;
                }
            }
            return result;
        }

        private void waitForPrerequisiteProductId(String prerequisiteInventoryProductId)
                throws PlatformManagerException {
            // The first check runs before any sleep, so nothing is delayed when the bundles are
            // already active.
            if (allAvailableBundlesAreActiveFor(prerequisiteInventoryProductId)) {
                LOGGER.info("Bundles are active for ProductId: {}", prerequisiteInventoryProductId);
                // Bundles are already active.
                return;
            }
            LOGGER.info("Wait for product Id to become available: {}", prerequisiteInventoryProductId);
            // With the defaults, 3 attempts of 5000 ms, one id waits at most about 15 seconds
            // before the loop gives up. Ids are handled one after another, so two pending ids can
            // take about 30 seconds.
            for (int i = 0; i < INVENTORY_WAIT_MAX_ATTEMPTS; i++) {
                try {
                    Thread.sleep(INVENTORY_WAIT_CHECK_EVERY_MILLIS);
                } catch (InterruptedException e) {
                    // Interruption aborts the whole import with a localized error naming the
                    // product id. importAndApplyTemplate catches it and routes the file to failed.
                    throw new PlatformManagerException(IMPORT_TEMPLATE_WAIT_INTERRUPTION_ERROR_KEY,
                            new Object[] { prerequisiteInventoryProductId }, e, TemplateDropinsChangeObserverImpl.class);
                }
                if (allAvailableBundlesAreActiveFor(prerequisiteInventoryProductId)) {
                    LOGGER.info("Bundles got activated for ProductId: {}", prerequisiteInventoryProductId);
                    break;
                }
            }
        }

        private Collection<String> retrieveInstancesPrerequisiteProductId() throws IOException {
            Collection<String> resultPrerequisiteIds = new ArrayList<>();
            // A null item list yields no ids. Items of other types are logged and skipped rather
            // than failing the import.
            Collection<Object> items = importedTemplate.getModel(Types.INSTANCES).getItems();
            if (items != null) {
                for (Object item : items) {
                    if (!Instance.class.isAssignableFrom(item.getClass())) {
                        LOGGER.info("A non Instance item is skipped: {}", item);
                        continue;
                    }
                    Instance instance = (Instance) item;
                    resultPrerequisiteIds.add(instance.getProductId());
                    String containerProductId = instance.getContainerProductId();
                    // The container product id is optional; null or empty adds nothing.
                    if (containerProductId != null && !containerProductId.isEmpty()) {
                        resultPrerequisiteIds.add(containerProductId);
                    }
                }
            }
            return resultPrerequisiteIds;
        }

        private Collection<String> retrieveFixesPrerequisiteProductId() throws IOException {
            Collection<String> resultPrerequisiteIds = new ArrayList<>();
            Collection<Object> items = importedTemplate.getModel(Types.FIXES).getItems();
            if (items != null) {
                for (Object item : items) {
                    if (!Fix.class.isAssignableFrom(item.getClass())) {
                        LOGGER.info("A non Fix item is skipped: {}", item);
                        continue;
                    }
                    Fix fix = (Fix) item;
                    // A fix can name several products, and all of them become prerequisites.
                    resultPrerequisiteIds.addAll(fix.getProductIds());
                }
            }
            return resultPrerequisiteIds;
        }
    }

    /**
     * Keys to localized error messages that take the template alias or product id as argument.
     */
    private static final String IMPORT_TEMPLATE_ERROR_KEY = "SPMTEME0036";
    private static final String IMPORT_TEMPLATE_METADATA_ERROR_KEY = "SPMTEME0039";
    private static final String IMPORT_TEMPLATE_WAIT_INTERRUPTION_ERROR_KEY = "SPMTEME0040";
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(TemplateDropinsChangeObserverImpl.class);

    private static final String TEMPLATE_DROPINS_INBOUND_LOCATION_DEFAULT = "templates/inbound";
    private static final String TEMPLATE_DROPINS_INBOUND_LOCATION_KEY = "template.dropins.inbound.location";

    /**
     * Read once at class load and resolved against the profile directory in getObservedDirectory.
     */
    static final String TEMPLATE_DROPINS_INBOUND_LOCATION = System.getProperty(
            TEMPLATE_DROPINS_INBOUND_LOCATION_KEY, TEMPLATE_DROPINS_INBOUND_LOCATION_DEFAULT);

    private static final long INVENTORY_WAIT_CHECK_EVERY_MILLIS_DEFAULT = 5 * 1000;
    private static final int INVENTORY_WAIT_MAX_ATTEMPTS_DEFAULT = 3;

    private static final String TEMPLATE_DROPINS_INVENTORY_WAIT_MAX_ATTEMPTS_KEY = "template.dropins.inventory.max.attempts";
    private static final String TEMPLATE_DROPINS_INVENTORY_WAIT_CHECK_EVERY_MILLIS_KEY = "template.dropins.inventory.check.every.millis";

    /**
     * Both wait limits are read once at class load; a missing or non-numeric property value falls
     * back to the default.
     */
    private static final int INVENTORY_WAIT_MAX_ATTEMPTS = Integer.getInteger(
            TEMPLATE_DROPINS_INVENTORY_WAIT_MAX_ATTEMPTS_KEY, INVENTORY_WAIT_MAX_ATTEMPTS_DEFAULT);
    private static final long INVENTORY_WAIT_CHECK_EVERY_MILLIS = Long.getLong(
            TEMPLATE_DROPINS_INVENTORY_WAIT_CHECK_EVERY_MILLIS_KEY, INVENTORY_WAIT_CHECK_EVERY_MILLIS_DEFAULT);

    /**
     * Set and cleared by the dynamic reference callbacks below, hence AtomicReference. While a
     * service is unbound, get() returns null and the step that uses it throws.
     */
    private AtomicReference<TemplateService> templateService = new AtomicReference<>();
    private AtomicReference<PluginManager> pluginManager = new AtomicReference<>();
    private AtomicReference<JobManagerExService> jobManagerService = new AtomicReference<>();

    @Override
    public void observe(DirectoryChangeType changeType, File change) throws PlatformManagerException {
        // Logged before the filters below, so this line also appears for events that are then
        // ignored.
        LOGGER.info("Template dropin detected. Start processing of {}", change.getAbsolutePath());
        // Only creations of regular files are handled; directories and other change types are
        // dropped.
        if (changeType != DirectoryChangeType.ENTRY_CREATED) {
            return;
        }
        if (change.isFile() == false) {
            return;
        }

        // On failure, importAndApplyTemplate has already started the failed-file job and thrown,
        // so the next line runs only after a successful apply.
        TemplateOperationResult applyTemplateResult = importAndApplyTemplate(change);
        // The processor job waits for the apply job with this id and picks the destination from
        // its status.
        processAppliedTemplateFile(change, applyTemplateResult.getJobId());
        LOGGER.info("End processing of {}", change.getAbsolutePath());
    }

    private TemplateOperationResult importAndApplyTemplate(File appliedTemplateFile) throws PlatformManagerException {
        try {
            // Import template. Interfaces with TemplateService.
            String importedTemplateAlias = templateService.get().importTemplate(appliedTemplateFile);
            LOGGER.info("Imported template: {}", importedTemplateAlias);
            // Loads imported template to memory.
            TemplateInfoModel importedTemplate = templateService.get().retrieveTemplate(importedTemplateAlias);
            // A null model or missing metadata means the template cannot be applied. These throws
            // are caught below like any other failure, so the file still goes to failed.
            if (importedTemplate == null) {
                throw new PlatformManagerException(IMPORT_TEMPLATE_ERROR_KEY, new Object[] { importedTemplateAlias },
                        TemplateDropinsChangeObserverImpl.class);
            }
            if (importedTemplate.getTemplateMetadata() == null) {
                throw new PlatformManagerException(IMPORT_TEMPLATE_METADATA_ERROR_KEY,
                        new Object[] { importedTemplateAlias }, TemplateDropinsChangeObserverImpl.class);
            }
            LOGGER.info("Retrieved template: {}", importedTemplate.getTemplateMetadata().getAlias());
            // Waits for inventory prerequisites to be resolved.
            TemplatePrerequisiteResolver prerequisiteResolver = new TemplatePrerequisiteResolver(importedTemplate);
            // Runs before apply so that the products referenced by the template's fixes and
            // instances have a chance to become active, though the wait can also end without that.
            prerequisiteResolver.waitForInventoryPrerequisites();
            LOGGER.info("Wait for prerequisites completed.");
            // Continues with apply template operation.
            TemplateOperationResult applyTemplateResult = templateService.get().applyTemplate(importedTemplateAlias,
                    importedTemplate.getTemplateMetadata());
            LOGGER.info("Applied template: {}", importedTemplateAlias);
            return applyTemplateResult;
        } catch (Exception cause) {
            processFailedTemplateFile(appliedTemplateFile);
            throw new PlatformManagerException(cause);
        }
    }

    private void processFailedTemplateFile(File appliedTemplateFile) {
        AppliedTemplateFileProcessor failedTemplateFileProcessor = new AppliedTemplateFileProcessor(appliedTemplateFile);
        // Started through the job manager and not waited on here; with no job attached, the
        // processor moves the file to failed.
        jobManagerService.get().start(failedTemplateFileProcessor);
    }

    private void processAppliedTemplateFile(File appliedTemplateFile, Integer applyTemplateJobId) {
        // Looked up by id so the processor can wait for this job. If the lookup gives null, the
        // processor treats the file as failed.
        Job<?> applyTemplateJob = jobManagerService.get().getJob(applyTemplateJobId);
        AppliedTemplateFileProcessor appliedTemplateFileProcessor = new AppliedTemplateFileProcessor(applyTemplateJob,
                appliedTemplateFile);
        jobManagerService.get().start(appliedTemplateFileProcessor);
    }

    @Override
    public File getObservedDirectory() {
        String profileDir = Suite.getProfileDir();
        return new File(profileDir, TEMPLATE_DROPINS_INBOUND_LOCATION);
    }

    @Override
    public Collection<DirectoryChangeType> getObservedDirectoryChangeTypes() {
        // Limits delivery to creation events, matching the filter in observe.
        return Collections.singletonList(DirectoryChangeType.ENTRY_CREATED);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetTemplateService")
    public void setTemplateService(TemplateService service) {
        this.templateService.set(service);
    }

    public void unsetTemplateService(TemplateService service) {
        // compareAndSet clears the reference only if it still holds the service being unbound, so
        // a replacement that was bound first is kept.
        this.templateService.compareAndSet(service, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPluginManager")
    public void setPluginManager(PluginManager service) {
        this.pluginManager.set(service);
    }

    public void unsetPluginManager(PluginManager service) {
        // Same guard as for the template service.
        this.pluginManager.compareAndSet(service, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJobManagerService")
    public void setJobManagerService(JobManagerExService service) {
        this.jobManagerService.set(service);
    }

    public void unsetJobManagerService(JobManagerExService service) {
        // Same guard as for the template service.
        this.jobManagerService.compareAndSet(service, null);
    }
}
