/*
 * Implements instance management by forwarding each call to a bound extended instance management
 * service. Creation requests whose properties name a fix repository are handled differently: they
 * become one asynchronous job that first creates the instance synchronously, then reinstalls fixes
 * from that repository through the provisioning service. The three collaborating services arrive
 * through dynamic OSGi references and are kept in atomic references, so every call reads whichever
 * service is bound at that moment. A reference holds null before its first bind and after its
 * unbind.
 */
package com.zallador.platform.management.instance.impl.advanced;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementExService;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.provision.ProvisioningService;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Advanced instance management service.
 */
@Component(service = InstanceManagementService.class)
public class AdvancedInstanceManagementServiceImpl implements InstanceManagementService {

    /**
     * Also read from inside the job callable, at the time the job runs rather than when the job is
     * created.
     */
    private AtomicReference<InstanceManagementExService> instanceManagement = new AtomicReference<InstanceManagementExService>();

    /**
     * Used only on the fix path, to start the composite job.
     */
    private AtomicReference<JobManagerExService> jobManager = new AtomicReference<JobManagerExService>();

    /**
     * Used only on the fix path, from inside the running job.
     */
    private AtomicReference<ProvisioningService> provisioningService = new AtomicReference<ProvisioningService>();

    /**
     * {@inheritDoc}
     */
    @Override
    public Job createInstance(final String productId, final Properties properties)
            throws PlatformManagerException {

        // Any non-null value selects the fix path and is passed on as the repository id. Example:
        // properties {fixRepository=repo1} lead to createInstanceAndReinstallFixes with repo1,
        // while properties without that key go straight to the delegate.
        final String fixRepositoryId = properties.getProperty("fixRepository");
        if (fixRepositoryId != null) { // apply fixes after creating instance
            return createInstanceAndReinstallFixes(productId, properties, fixRepositoryId);
        } else { // create only the instance without applying any fixes
            return instanceManagement.get().createInstance(productId, properties);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Job updateInstance(String runtimeComponentId, Properties properties)
            throws PlatformManagerException {
        // Update, delete and the queries below pass straight to the delegate and never involve
        // fixes.
        return this.instanceManagement.get().updateInstance(runtimeComponentId, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Job deleteInstance(String runtimeComponentId) throws PlatformManagerException {
        return this.instanceManagement.get().deleteInstance(runtimeComponentId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getInstanceProperties(String runtimeComponentId)
            throws PlatformManagerException {
        return this.instanceManagement.get().getInstanceProperties(runtimeComponentId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Product> getSupportedProducts() throws PlatformManagerException {
        return this.instanceManagement.get().getSupportedProducts();
    }

    /**
     * Returns the instances of the given product.
     */
    public Collection<RuntimeComponent> getInstances(String productId)
            throws PlatformManagerException {
        return this.instanceManagement.get().getInstances(productId);
    }

    /**
     * Builds a callable that runs both steps in order and hands it to the job manager, so the
     * caller gets a Job back at once while the work runs later. The three parameters are captured
     * by the anonymous class and are read when the job executes.
     */
    private Job<?> createInstanceAndReinstallFixes(final String productId,
            final Properties properties, final String fixRepositoryId) {
        JobCallable<Void> reinstallFixesJobCallable = new JobCallable<Void>() {

            public String getDescription() {
                return "Instance management and reapply fixes";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Void call(JobContextEx jobContext) throws PlatformManagerException {
                // Before any work starts, the job is given the logs to attach. The default log and
                // the provisioning log are filtered by the correlation id pattern. The debug and
                // launcher logs use the match-all pattern, so they are attached unfiltered.
                String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();

                // add default log, filtered by correlation id, to the job log
                jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);
                // add the SUM debug log
                jobContext.putData(JobDataMappings.getSumDebugLogAccessEntry(), ".*");
                // add the SUM launcher log
                jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_LAUNCHER, ".*");

                // add sum provisioning log file to job
                jobContext.putData(String.format(
                        JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT,
                        "sum-provisioning.log"), correlationIdPattern);

                // Progress text is set before and after each step, so anyone reading the job's
                // progress can tell which step is running.
                jobContext.setProgressDescription(String.format(
                        "Instance creation operation for product %s in progress...", productId));

                // synchronously create instance
                instanceManagement.get().syncCreateInstance(productId, properties);

                // Fixes are reinstalled only after creation returns, because they target the newly
                // created instance. If creation throws, the exception leaves call and no reinstall
                // is attempted. An IOException in this block is wrapped in
                // PlatformManagerException so that call keeps its declared exception type.
                try {
                    jobContext.setProgressDescription(String
                            .format("Instance creation operation for product %s has completed. "
                                    + "Applying fixes to the newly created instance in progress...", productId));

                    // synchronously apply fixes to the newly created instance
                    provisioningService.get().syncReinstall(productId, fixRepositoryId);

                    jobContext.setProgressDescription(String.format(
                            "Instance creation operation for product %s has completed. "
                                    + "Applying fixes for the newly created instance has completed.",
                            productId));
                } catch (IOException ex) {
                    throw new PlatformManagerException(ex);
                }

                // The job has no result value; Void allows only null.
                return null;
            }
        };

        // run the instance management and fix reinstalling as an asynchronous job
        return jobManager.get().start(reinstallFixesJobCallable);
    }

    /**
     * Sets the service reference.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInstanceManagementService")
    public void setInstanceManagementService(InstanceManagementExService service) {
        // Replaces whatever was bound before; with the dynamic policy this can happen while the
        // component is active.
        instanceManagement.set(service);
    }

    /**
     * Clears the service reference if it is the given service.
     */
    public void unsetInstanceManagementService(InstanceManagementExService service) {
        // Clears only if the given service is still the current one. Example: if B is bound before
        // A is unbound, set stores B, and the later unset(A) finds B, fails the compare and leaves
        // B in place.
        instanceManagement.compareAndSet(service, null);
    }

    /**
     * Sets the service reference.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJobManagerService")
    public void setJobManagerService(JobManagerExService service) {
        // The latest bind wins here as well; the unset below uses the same compare-and-clear rule.
        jobManager.set(service);
    }

    /**
     * Clears the service reference if it is the given service.
     */
    public void unsetJobManagerService(JobManagerExService service) {
        jobManager.compareAndSet(service, null);
    }

    /**
     * Sets the service reference.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetProvisioningService")
    public void setProvisioningService(ProvisioningService service) {
        provisioningService.set(service);
    }

    /**
     * Clears the service reference if it is the given service.
     */
    public void unsetProvisioningService(ProvisioningService service) {
        // Clearing this reference affects only jobs that reach the reinstall step afterwards.
        provisioningService.compareAndSet(service, null);
    }

}
