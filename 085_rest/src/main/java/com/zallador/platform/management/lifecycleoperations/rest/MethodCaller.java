package com.zallador.platform.management.lifecycleoperations.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.common.lifecycle.AdvancedLifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;

import java.io.IOException;
import java.util.Collections;

/**
 * Abstract class for calling a method for the lifecycle operations resource.
 */
abstract class MethodCaller {

	/**
	 * Implementation of the {@link LifecycleOperationsService}
	 */
	protected final LifecycleOperationsService service;

	/**
	 * Implementation of the {@link AdvancedLifecycleOperationsService}
	 */
	protected final AdvancedLifecycleOperationsService advService;

	/**
	 * Runtime component id
	 */
	protected final String runtimeComponentId;

	/**
	 * Arguments given for executing the called method
	 */
	protected final String arguments;

	/**
	 * @param service
	 *            is the LifecyleOperationsService which is used for calling the
	 *            method given by runtimeComponentID
	 * @param runtimeComponentId
	 *            is the id of the runtime component which is should be processed
	 * @param arguments
	 *            is the argument list for calling the method
	 */
	protected MethodCaller(LifecycleOperationsService service, String runtimeComponentId, String arguments) {
		// Exactly one of service and advService is set. This constructor leaves advService null,
		// so subclasses built through it may only use service.
		this.service = service;
		this.runtimeComponentId = runtimeComponentId;
		this.arguments = arguments;
		this.advService = null;
	}

	/**
	 * @param advService
	 *            is the AdvancedLifecycleOperationsService which is used for calling the
	 *            method given by runtimeComponentID
	 * @param runtimeComponentId
	 *            is the id of the runtime component which is should be processed
	 * @param arguments
	 *            is the argument list for calling the method
	 */
	protected MethodCaller(AdvancedLifecycleOperationsService advService, String runtimeComponentId, String arguments) {
		// This mirrors the other constructor: service stays null, so subclasses built through this
		// one may only use advService.
		this.advService = advService;
		this.runtimeComponentId = runtimeComponentId;
		this.arguments = arguments;
		this.service = null;
	}

	/**
	 * Override this method for scheduling the job for a LifecyleOperation. Note
	 * that you need to switch between the {@link LifecycleOperationsService}
	 * and the {@link AdvancedLifecycleOperationsService}
	 * 
	 * @throws PlatformManagerException if the job could not be scheduled
	 * @return a called job which is scheduled
	 */
	protected abstract Job scheduleJob() throws PlatformManagerException, IOException;

	/**
	 * Wraps the single scheduled job in a one-element set, so the response always lists exactly
	 * one job. If scheduleJob throws, nothing is wrapped and the exception reaches the resource
	 * unchanged.
	 */
	protected Object call() throws PlatformManagerException, IOException {
		SimpleJobs jobs = new SimpleJobs();
		jobs.setJobs(Collections.singleton(SimpleJob.create(scheduleJob())));
		return jobs;
	}

}
