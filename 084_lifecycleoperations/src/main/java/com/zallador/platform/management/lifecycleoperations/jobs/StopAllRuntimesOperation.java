/*
 * Stops each process-category runtime component it is given, except the two OSGi components the
 * base class excludes, and waits until each reports STOPPED. The inherited execute method selects
 * the targets, calls executeLifeCycleOperation once per target, waits for the returned jobs, then
 * polls each status in turn; this class only supplies the STOP type, the expected status and the
 * per-component call.
 */
package com.zallador.platform.management.lifecycleoperations.jobs;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.impl.BaseLifecycleOperationsService;

import java.io.IOException;
import java.util.Collection;

public class StopAllRuntimesOperation extends BulkLifeCycleOperation {

    private LifecycleOperationsService lifeCycleOperationsService;

    public StopAllRuntimesOperation(LifecycleOperationsService lifeCycleOperationsService, BasicMonitoringService basicMonitoringService, RuntimeStatusService runtimeStatusService, Collection<RuntimeComponent> runtimeComponents, JobContextEx jobContext) {
        // pollForStatus compares each polled status with STOPPED; the first mismatch throws
        // SPMLCCE0015 and ends the wait over the remaining components.
        super(BaseLifecycleOperationsService.OperationType.STOP, RuntimeStatus.STOPPED, runtimeComponents, basicMonitoringService, runtimeStatusService, jobContext);
        this.lifeCycleOperationsService = lifeCycleOperationsService;
    }

    @Override
    Job<Void> executeLifeCycleOperation(RuntimeComponent runtimeComponent) throws IOException, PlatformManagerException {
        // If this throws IOException or PlatformManagerException, the base class logs it, skips
        // this component and goes on to the next one.
        return lifeCycleOperationsService.stop(((RuntimeComponentEx) runtimeComponent).getId(), null, null);
    }
}
