/*
 * Implements the bulk lifecycle service with only stop doing any work: it builds a
 * StopAllRuntimesOperation over the runtime components returned by the inventory and runs it on
 * the caller's thread, while start, debug start and restart throw UnsupportedOperationException.
 * The services it needs are held in atomic references that the OSGi component runtime fills and
 * clears through the set and unset methods.
 */
package com.zallador.platform.management.lifecycleoperations.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.lifecycleoperations.jobs.StopAllRuntimesOperation;

import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Service responsible for bulk lifecycle operations.
 */
@Component(service = BulkLifeCycleOperationsService.class)
public class BulkLifecycleOperationsServiceImpl implements BulkLifeCycleOperationsService {

    /**
     * Each reference is read with get() at the moment stop runs, so the operation is built from
     * whatever services are bound then.
     */
    private AtomicReference<LifecycleOperationsService> lifeCycleOperationsService = new AtomicReference<LifecycleOperationsService>();
    private AtomicReference<JobManagerExService> jobManagerExService = new AtomicReference<JobManagerExService>();
	private AtomicReference<InventoryExService> inventoryExService = new AtomicReference<InventoryExService>();
	private AtomicReference<BasicMonitoringService> basicMonitoringService = new AtomicReference<>();
	private AtomicReference<RuntimeStatusService> runtimeStatusService = new AtomicReference<>();

    @Override
    public void start(JobContextEx context) {
		// Declared without checked exceptions; callers get an unchecked
		// UnsupportedOperationException with no message.
		throw new UnsupportedOperationException();
    }

    @Override
    public void stop(JobContextEx context) throws PlatformManagerException
    {
    	// The operation receives the lifecycle, monitoring and status services, the component list
    	// from the inventory and the caller's job context, which it can use for progress and
    	// cancellation.
    	StopAllRuntimesOperation stopAllRuntimesOperation
    		= new StopAllRuntimesOperation(lifeCycleOperationsService.get(),basicMonitoringService.get(),runtimeStatusService.get(),inventoryExService.get().getRuntimeComponents(),context);
    	// Runs synchronously, and any PlatformManagerException it throws propagates to the caller
    	// of stop.
    	stopAllRuntimesOperation.execute();
    }

    @Override
    public void startInDebugMode(JobContextEx context) {
		throw new UnsupportedOperationException();
    }

    @Override
    public void restart(JobContextEx context) {
		throw new UnsupportedOperationException();
    }

	@Reference
	public void setLifeCycleOperationsService(
			LifecycleOperationsService lifeCycleOperationsService) {
		this.lifeCycleOperationsService.set(lifeCycleOperationsService);
	}

	public void unsetLifeCycleOperationsService(
			LifecycleOperationsService lifeCycleOperationsService) {
		// compareAndSet leaves a newer service in place if the one being unbound was already
		// replaced.
		this.lifeCycleOperationsService.compareAndSet(lifeCycleOperationsService, null);
	}

	@Reference
	public void setJobManagerExService(
			JobManagerExService jobManExService) {
		this.jobManagerExService.set(jobManExService);
	}

	public void unsetJobManagerExService(
			JobManagerExService jobManExService) {
		this.jobManagerExService.compareAndSet(jobManExService, null);
	}

	@Reference
	public void setBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
		this.basicMonitoringService.set(basicMonitoringService);
	}

	public void unsetBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
		this.basicMonitoringService.compareAndSet(basicMonitoringService, null);
	}

    @Reference
    public void setRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
		this.runtimeStatusService.set(runtimeStatusService);
	}

	public void unsetRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
		this.runtimeStatusService.compareAndSet(runtimeStatusService, null);
	}

    @Reference
    public void setInventoryExService(InventoryExService inventoryExService) {
		this.inventoryExService.set(inventoryExService);
	}

	/**
	 * Same compare-and-clear rule as the other unset methods, so a replacement inventory bound
	 * earlier stays in place.
	 */
	public void unsetInventoryExService(InventoryExService inventoryExService) {
		this.inventoryExService.compareAndSet(inventoryExService, null);
	}
}
