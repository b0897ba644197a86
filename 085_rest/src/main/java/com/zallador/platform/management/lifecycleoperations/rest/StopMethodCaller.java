/*
 * Schedules a stop of one runtime component through the basic lifecycle service when the path
 * segment is "stop". A PlatformManagerException or IOException from the service propagates through
 * call to the resource method.
 */
package com.zallador.platform.management.lifecycleoperations.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;

import java.io.IOException;

/**
 * For the resource path /lifecycle/components/{id}/stop
 * 
 */
class StopMethodCaller extends MethodCaller {

	protected StopMethodCaller(LifecycleOperationsService service, String runtimeComponentId, String arguments) {
		super(service, runtimeComponentId, arguments);
	}

	@Override
	public Job scheduleJob() throws PlatformManagerException, IOException {
		// Gets a new OperationInfo and the caller's arguments, which are null when the resource
		// creates this caller.
		return this.service.stop(this.runtimeComponentId, new OperationInfo(), this.arguments);
	}

}
