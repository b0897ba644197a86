/*
 * Removes installed products through a provisioning session and then runs the configured post
 * operations. `call` looks up each requested artifact in the inventory and resolves it to a local
 * product selection. It unselects the resolved set and applies the operations, and
 * `handleBadStatus` stops the job on any status that is not OK. Post operations then run in list
 * order against the same session. A restart signal from a post operation ends the job; other post
 * operation failures are only logged.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProvisioningException;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.provision.ext.PostProductProvisionOperation;
import com.zallador.platform.management.provision.ext.ProvisioningOperationSessionContext;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.provision.api.ProvisioningSession;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.slf4j.Logger;

public class ProductDeprovisionJob extends AbstractProductJob {

    private final Logger logger = LoggerFactory.getSlf4jLogger(ProductDeprovisionJob.class);
    /**
     * Inventory artifacts requested for removal; each is resolved again by id in `call`, and ids
     * that cannot be resolved are skipped.
     */
    private final Collection<InventoryArtifact> productsToUninstall;
    /**
     * The monitor is passed to `applyOperations`; it receives the job context only when it
     * implements `JobContextAwareProgressMonitor`.
     */
    private final IProgressMonitor progressMonitor = new LoggingProgressMonitor();
    private final List<PostProductProvisionOperation> postProductProvisionOperation = new ArrayList<PostProductProvisionOperation>();
    private final ProvisioningService sdProvisioningService;
    private final InventoryExService inventoryService;

    public ProductDeprovisionJob(Collection<InventoryArtifact> productsToUninstall,
                                 List<PostProductProvisionOperation> postProductProvisionOperations,
                                 ProvisioningService sdProvisioningService,
                                 InventoryExService inventoryService) throws PlatformManagerException {

        this.productsToUninstall = productsToUninstall;
        // The operations are copied into this job's own list, so later changes to the caller's
        // list do not affect a running job; a null argument makes `addAll` throw.
        this.postProductProvisionOperation.addAll(postProductProvisionOperations);
        this.sdProvisioningService = sdProvisioningService;
        this.inventoryService = inventoryService;
    }

    public String getDescription() {
        return "Uninstall products";
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException,
            InterruptedException {
        logger.info("Uninstallation of products has started.");

        // Registers the provisioning log access entry in the job data before any provisioning work
        // starts.
        jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, JobDataMappings.getKeywordCorrelationIdPattern());
        if(progressMonitor instanceof JobContextAwareProgressMonitor){
            ((JobContextAwareProgressMonitor)progressMonitor).setJobContext(jobContext);
        }
        // Declared outside the try block because the post operations after it reuse the same
        // session.
        ProvisioningSession session = null;
        List<ProductSelection> resolvedProductsForUninstall = new ArrayList<>();
        try {
            session = sdProvisioningService.createProvisioningSession();
            for (InventoryArtifact productToUninstall : productsToUninstall) {
                // A per-artifact `PlatformManagerException` skips only that artifact, so one
                // unknown id does not stop removal of the others.
                try {
                    ProductEx installedProduct = inventoryService.getInstalledProduct(productToUninstall.getId());
                    final ProductSelection resolvedForUninstall = session.findLocalProduct(null, installedProduct.getId());
                    // A product the session does not know locally resolves to null and is left
                    // out.
                    if (null != resolvedForUninstall) {
                        resolvedProductsForUninstall.add(resolvedForUninstall);
                    }
                } catch (com.zallador.platform.management.common.exceptions.PlatformManagerException e) {
                    logger.debug("Skipping {}", productToUninstall.getId());
                }
            }
            // An empty selection is only logged; `unselectProducts` and `applyOperations` still
            // run with an empty list.
            if (resolvedProductsForUninstall.isEmpty()) {
                logger.debug("No products are resolved for uninstallation");
            }
            ProvisioningStatus status = session.unselectProducts(resolvedProductsForUninstall);

            // Checking the unselect status before applying keeps a failed resolution from being
            // applied; the thrown exception also skips every post operation.
            handleBadStatus(status);

            status = session.applyOperations(progressMonitor);
            handleBadStatus(status);
        } catch (ProvisionException | RepositoryException e) {
            // The progress description names only the products that were resolved before the
            // failure.
            jobContext.setProgressDescription(getMessage("SPMPROE0048",
                    getProductsListAsString(resolvedProductsForUninstall)));
            throw new PlatformManagerException(e);
        }

        // Post operations run only after a successful apply; each gets a new context wrapping the
        // same session and this job's logger.
        for (PostProductProvisionOperation postOperation : postProductProvisionOperation) {
            logger.info("Applying Post Product Provision Operation: {}", postOperation.getDescription());
            jobContext.setProgressDescription(String.format("Applying Post Product Provision Operation: %s", postOperation.getDescription()));
            try {
                postOperation.apply(new ProvisioningOperationSessionContext(session, logger));
            } catch (RestartPlatformManagerException e) {
                jobContext.setProgressDescription("Platform Manager is restarted as uninstallation of self-components is detected.");
                logger.info("Post-provisioning operation will restart Platform Manager.");
                // Rethrowing ends the loop, so the operations after a restarting one never run.
                throw e;
            } catch (Exception e) {
                logger.error("Post-Provision operation threw exception!", e);
            }
        }

        return null;
    }

    /**
     * Any status that is not OK is dumped and turned into a `ProvisioningException` carrying the
     * status message.
     */
    private void handleBadStatus(ProvisioningStatus status) throws ProvisioningException {
        if (!status.isOK()) {
            dumpStatus(status);
            throw new ProvisioningException(status.getMessage());
        }
    }

}
