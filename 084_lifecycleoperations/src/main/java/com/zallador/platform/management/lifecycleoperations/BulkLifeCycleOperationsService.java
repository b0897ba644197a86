package com.zallador.platform.management.lifecycleoperations;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.JobContextEx;

import java.io.IOException;

/**
 * Service interface used to manage bulk lifecycle operations.
 */
public interface BulkLifeCycleOperationsService {

	/**
	 * Perform Start operation on all runtime components.
	 *
	 * @param context the JobContextEx
	 * @throws IOException if an error occurs performing underlying I/O
	 * @throws PlatformManagerException if an error occurs
	 */
	public void start(JobContextEx context) throws IOException, PlatformManagerException;

	/**
	 * Perform Stop operation on all runtime components.
	 *
	 * @param context the JobContextEx
	 * @throws IOException if an error occurs performing underlying I/O
	 * @throws PlatformManagerException if an error occurs
	 */
	public void stop(JobContextEx context) throws IOException, PlatformManagerException;

	/**
	 * Perform debug start operation with the given parameters.
	 *
	 * @param context the JobContextEx
	 * @throws IOException if an error occurs performing underlying I/O
	 * @throws PlatformManagerException if an error occurs
	 */
	public void startInDebugMode(JobContextEx context) throws IOException, PlatformManagerException;

	/**
	 * Restart operation with the given parameters.
	 *
	 * @param context the JobContextEx
	 * @throws IOException if an error occurs performing underlying I/O
	 * @throws PlatformManagerException if an error occurs
	 */
	public void restart(JobContextEx context) throws IOException, PlatformManagerException;




}
