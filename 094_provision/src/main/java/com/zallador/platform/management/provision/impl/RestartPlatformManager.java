/*
 * Post provision operation that restarts the platform manager process when the session's selection
 * holds a platform manager component that passes the given condition. After a successful restart
 * it throws `RestartPlatformManagerException`, and the provisioning jobs rethrow this to stop
 * further work. A failed selection lookup or a failed restart is only logged, and the job
 * continues. The lifecycle service is injected and removed through the set and unset methods.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.provision.ext.PostProductProvisionOperation;
import com.zallador.platform.management.provision.ext.ProvisioningOperationSessionContext;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.repository.RepositoryException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class RestartPlatformManager implements PostProductProvisionOperation {

    /**
     * Process id passed to the lifecycle service's `restart` call.
     */
    private static final String SPM_PROCESS_ID = "OSGI-SPM";

    /**
     * Only selections accepted by this predicate are checked for platform manager components.
     */
    private Predicate<ProductSelection> condition;

    public RestartPlatformManager(Predicate<ProductSelection> condition) {
        this.condition = condition;
    }

    /**
     * Held atomically so that binding and unbinding the service can happen while `apply` runs.
     */
    private AtomicReference<LifecycleOperationsService> lifecycleOperationsService = new AtomicReference<>();

    @Override
    public void apply(ProvisioningOperationSessionContext sessionContext) throws RestartPlatformManagerException {
        Logger logger = sessionContext.getLogger();

        boolean hasPlatformManagerComponent = false;
        try {
            // A repository failure while reading the selection is logged and treated as having no
            // component, so no restart happens.
            hasPlatformManagerComponent = hasPlatformManagerComponent(sessionContext, condition);
        } catch (RepositoryException e) {
            logger.error("[SPMPROE0031]", e);
        }

        if (!hasPlatformManagerComponent) {
            logger.info("Platform Manager will not be restarted.");
            return;
        }

        logger.info("Platform Manager will be restarted!");
        try {
            Job<?> restart = lifecycleOperationsService.get().restart(SPM_PROCESS_ID, null, null);
            // Waits for the restart job before throwing. If the restart fails, the error is logged
            // and `apply` returns normally without the exception.
            restart.waitForResult();
        } catch (IOException | PlatformManagerException e) {
            logger.error("[SPMPROE0030]", e);
            return;
        }
        throw new RestartPlatformManagerException(this);

    }

    /**
     * Counts selections that pass the filter and whose product is a platform manager component,
     * logging each one found; any count above zero means true.
     */
    private boolean hasPlatformManagerComponent(ProvisioningOperationSessionContext sessionContext, Predicate<ProductSelection> filter) throws RepositoryException {
        return sessionContext.getSession()
                .listSelection()
                .values()
                .stream()
                .filter(filter)
                .map(ps -> ps.getProduct())
                .filter(p -> p.isPlatformManagerComponent())
                .peek(p -> sessionContext.getLogger().info("Detected Platform Manager Component {}.", p))
                .collect(Collectors.counting()) > 0;
    }

    @Override
    public String getDescription() {
        return "Restarts Platform Manager if the provisioning session has Platform Manager Components selected.";
    }


    public void setLifecycleOperationsService(LifecycleOperationsService lifecycleOperationsService) {
        this.lifecycleOperationsService.set(lifecycleOperationsService);
    }

    /**
     * Clears the reference only if it still holds this exact service, so unbinding an old service
     * does not remove a newer one.
     */
    public void unsetLifecycleOperationsService(LifecycleOperationsService service) {
        this.lifecycleOperationsService.compareAndSet(service, null);
    }
}
