package com.zallador.platform.management.lifecycleoperations.jobs;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.impl.BaseLifecycleOperationsService;
import com.zallador.platform.management.lifecycleoperations.impl.RuntimeStatusPollingTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;

/**
 * General logic for executing life cycle operation on runtime components.
 */
public abstract class BulkLifeCycleOperation {


    /**
     * Divides the millisecond timeout before it goes to sleepUntil; the default 180000 becomes
     * 180.
     */
    private static final int POLL_TIMEOUT_DENOMINATOR = 1000;
    /**
     * The runtime component id of the Platform Manager.
     */
    private static final String PLATFORM_MANAGER_OSGI_RUNTIME_COMPONENT_ID = "OSGI-SPM";
    /**
     * Components with this id or the one above are never targeted by a bulk operation.
     */
    private static final String COMMAND_CENTRAL_OSGI_RUNTIME_COMPONENT_ID = "OSGI-CCE";
    /**
     * Property for the time between successive status polls to all runtime components.
     */
    private static final String POLL_INTERVAL_PROPERTY = "com.zallador.platform.management.stop.offline.status.poll.interval.miliseconds";
    /**
     * Property for max waiting time for polling the status of all runtime components to reach the expected status.
     */
    private static final String POLL_TIMEOUT_PROPERTY = "com.zallador.platform.management.stop.offline.status.poll.timeout.miliseconds";
    /**
     * Default time between successive status polls to all runtime components, in milliseconds.
     */
    private static final int DEFAULT_POLL_INTERVAL = 5000;
    /**
     * Default max waiting time for polling the status of all runtime components to reach the expected status, in milliseconds.
     */
    private static final int DEFAULT_POLL_TIMEOUT = 1000 * 60 * 3;
    /**
     * Message ids are resolved through Resources against this class, with the operation name or
     * the component id as substitutions.
     */
    private static final String COLLECT_RUNTIMES_MSG_ID = "SPMLCCI0010";
    private static final String EXECUTE_LIFECYCLE_OPERATION_MSG_ID = "SPMLCCI0011";
    private static final String WAIT_LIFECYCLE_OPERATION_ALL_RUNTIMES_MSG_ID = "SPMLCCI0012";
    private static final String WAIT_LIFECYCLE_OPERATION_RUNTIME_MSG_ID = "SPMLCCI0013";  
    
    private static Logger logger = LoggerFactory.getSlf4jLogger(BulkLifeCycleOperation.class);

    private BaseLifecycleOperationsService.OperationType operationType;
    private RuntimeStatus expectedStatus;
    private Collection<RuntimeComponent> runtimeComponents;
    private BasicMonitoringService basicMonitoringService;
    private RuntimeStatusService runtimeStatusService;
    private JobContextEx jobContext;

    public BulkLifeCycleOperation(BaseLifecycleOperationsService.OperationType operationType, RuntimeStatus expectedStatus, Collection<RuntimeComponent> runtimeComponents, BasicMonitoringService basicMonitoringService, RuntimeStatusService runtimeStatusService, JobContextEx jobContext) {
        this.operationType = operationType;
        this.expectedStatus = expectedStatus;
        this.runtimeComponents = runtimeComponents;
        this.basicMonitoringService = basicMonitoringService;
        this.runtimeStatusService = runtimeStatusService;
        this.jobContext = jobContext;
    }

    /**
     * Returns the job started for one component. IOException and PlatformManagerException are
     * caught per component, so one failure does not stop the others.
     */
    abstract Job<Void> executeLifeCycleOperation(RuntimeComponent runtimeComponent) throws IOException, PlatformManagerException;

    public void execute() throws PlatformManagerException {
        logProgressAndUpdateJobDesc(loadMessage(COLLECT_RUNTIMES_MSG_ID, new String[]{getOperationType()}), jobContext);
        Collection<RuntimeComponent> targetRuntimeComponents = collectComponentsToExecLifecycleOperation();
        logProgressAndUpdateJobDesc(loadMessage(EXECUTE_LIFECYCLE_OPERATION_MSG_ID, new String[]{getOperationType()}), jobContext);
        Collection<Job<Void>> lifecycleJobs = execLifecycleOperation(targetRuntimeComponents);
        // Every started job is awaited before any status polling begins.
        waitForJobs(lifecycleJobs);
        // poll for all runtimes to reach the expected status
        logProgressAndUpdateJobDesc(loadMessage(WAIT_LIFECYCLE_OPERATION_ALL_RUNTIMES_MSG_ID, new String[]{getOperationType()}), jobContext);
        // Polls the whole filtered list, including components whose job could not be started. Such
        // a component can still fail the whole operation here.
        waitForLifeCycleOperation(targetRuntimeComponents);
        logProgressAndUpdateJobDesc(String.format("Finished waiting for components to become %s", expectedStatus), jobContext);
    }

    private void waitForJobs(Collection<Job<Void>> lifecycleJobs) {
        // Wait for the lifecycle jobs to complete before polling the statuses;
        // a failed job is only logged
        for (Job<Void> job : lifecycleJobs) {
            try {
                job.waitForResult();
            } catch (PlatformManagerException e) {
                // Only logged at debug level, so a failed job shows up only later, through the
                // status check.
                logger.debug("[SPMLCCE0040]", job.getId(), e);
            }
        }
    }

    protected Collection<RuntimeComponent> collectComponentsToExecLifecycleOperation() {
        Collection<RuntimeComponent> runtimeComponentsToExecLifecycle = new ArrayList<RuntimeComponent>();
        for (RuntimeComponent runtimeComponent : runtimeComponents) {
            // Only PROCESS components are targeted, minus the two excluded ids. An empty input
            // gives an empty list, and execute then finishes without starting or polling anything.
            if (isProcess(runtimeComponent) && (!isPlatformManagerRuntimeComponent(runtimeComponent)) && (!isCommandCentralRuntimeComponent(runtimeComponent))) {
                runtimeComponentsToExecLifecycle.add(runtimeComponent);
            }
        }
        return runtimeComponentsToExecLifecycle;
    }

    /**
     * Performs the life cycle operation on the given runtime components and returns the started jobs.
     */
    Collection<Job<Void>> execLifecycleOperation(Collection<RuntimeComponent> runtimeComponentsToStop) {
        Collection<Job<Void>> lifeCycleJobs = new ArrayList<Job<Void>>();
        for (RuntimeComponent runtimeComponent : runtimeComponentsToStop) {
            try {
                // A component that throws here gets no job but stays in the list that is polled
                // later.
                lifeCycleJobs.add(executeLifeCycleOperation(runtimeComponent));
            } catch (PlatformManagerException | IOException e) {
                //Non blocking behaviour, move on to the other components
                logger.error("{} failed to {}.", runtimeComponent.getId(), getOperationType(), e);
            }
        }
        return lifeCycleJobs;
    }

    /**
     * Polls the status of the specified processes and logs the result.
     *
     * @param targetRuntimeComponents processes to execute a particular life cycle operation watch for change its statuses
     * @throws PlatformManagerException if a component does not reach the expected status
     */
    void waitForLifeCycleOperation(Collection<RuntimeComponent> targetRuntimeComponents) throws PlatformManagerException {
        // Components are polled one at a time, each with its own full timeout. With the default,
        // ten slow components can wait up to 30 minutes. The first component that misses its
        // status throws and stops the loop.
        for (RuntimeComponent runtimeComponent : targetRuntimeComponents) {
            logProgressAndUpdateJobDesc(loadMessage(WAIT_LIFECYCLE_OPERATION_RUNTIME_MSG_ID, new String[]{runtimeComponent.getId() , getOperationType()}), jobContext);
            pollForStatus(runtimeComponent);
        }
    }

    /**
     * Polls the status of the specified process and logs the result.
     *
     * @param runtimeComponent runtimeComponent to execute a particular lifecycle operation, watches its status
     * @throws PlatformManagerException if the component does not reach the expected status
     */
    void pollForStatus(RuntimeComponent runtimeComponent) throws PlatformManagerException {
        // Both properties are read again for each component. An absent or non-integer value falls
        // back to the default.
        long timeout = Integer.getInteger(POLL_TIMEOUT_PROPERTY, DEFAULT_POLL_TIMEOUT);
        long sleepInterval = Integer.getInteger(POLL_INTERVAL_PROPERTY, DEFAULT_POLL_INTERVAL);
        try {
            RuntimeStatus actualStatus;
            if (basicMonitoringService.isLegacy()) {
                actualStatus = RuntimeStatusPollingTools.pollForStatus(runtimeComponent, timeout, sleepInterval, basicMonitoringService, expectedStatus).getReturnedStatus();
            }
            else {
                // Integer division: any timeout under 1000 ms is passed as 0. The poll interval is
                // not used on this path.
                actualStatus = runtimeStatusService.sleepUntil(runtimeComponent.getId(), expectedStatus, timeout / POLL_TIMEOUT_DENOMINATOR);
            }
            // Enum identity comparison. A null returned status also counts as a mismatch and
            // throws.
            if (expectedStatus != actualStatus) {
                String[] msgSubstitutions = {runtimeComponent.getId(), expectedStatus.name()};
                throw new PlatformManagerException("SPMLCCE0015", msgSubstitutions, this);
            }
            logger.info("Runtime component with id {} has been {}.", runtimeComponent.getId(), expectedStatus);
        } catch (IOException e) {
            // An IOException means the status could not be confirmed, so the component counts as
            // failed.
            logger.error("[SPMLCCE0016]", runtimeComponent.getId(), e);
            throw new PlatformManagerException("SPMLCCE0016", new String[]{runtimeComponent.getId()}, this);
        } catch (InterruptedException e) { // NOSONAR
            // restore interrupted state
            logger.info("Waiting for component {} to become {} was interrupted", runtimeComponent.getId(), expectedStatus, e);
            // Re-sets the interrupt flag so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private boolean isProcess(RuntimeComponent runtimeComponent) {
        return runtimeComponent.getCategory() == Category.PROCESS;
    }

    private boolean isPlatformManagerRuntimeComponent(RuntimeComponent runtimeComponent) {
        return PLATFORM_MANAGER_OSGI_RUNTIME_COMPONENT_ID.equals(runtimeComponent.getId());
    }

    private boolean isCommandCentralRuntimeComponent(RuntimeComponent runtimeComponent) {
        return COMMAND_CENTRAL_OSGI_RUNTIME_COMPONENT_ID.equals(runtimeComponent.getId());
    }

    private String getOperationType(){
        // For example, STOP becomes "stop" in progress messages.
        return operationType.name().toLowerCase();
    }

    private String loadMessage(String msgId, String[] champs) {
        return Resources.getMessage(msgId, champs, BulkLifeCycleOperation.class);
    }

    private void logProgressAndUpdateJobDesc(String msg, JobContextEx jobContext) {
        // The job's progress text is updated before the same message is logged.
        jobContext.setProgressDescription(msg);
        logger.info(msg);
    }

}
