/*
 * Schedules a resume of one runtime component through the advanced lifecycle service when the path
 * segment is "resume". The resource fetches that service first and throws IllegalStateException if
 * it is unbound.
 */
package com.zallador.platform.management.lifecycleoperations.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.AdvancedLifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;

import java.io.IOException;

/**
 * For the resource path /lifecycle/components/{id}/resume
 */
public class ResumeMethodCaller extends MethodCaller {

	/**
	 * Here advService is set and the inherited service field is null.
	 */
	protected ResumeMethodCaller(AdvancedLifecycleOperationsService advService, String runtimeComponentId, String arguments) {
		super(advService, runtimeComponentId, arguments);
	}

	@Override
	public Job scheduleJob() throws PlatformManagerException, IOException {
		return this.advService.resume(this.runtimeComponentId, new OperationInfo(), this.arguments);
	}
}
