package com.zallador.platform.management.common.lifecycle;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

import java.io.IOException;

/**
 * Lifecycle operations beyond plain start and stop, each on one runtime component instance chosen
 * by ID. Each call returns a Job for tracking the activity instead of waiting for it to finish.
 * Asking for a state the instance is already entering or holding does nothing. Every operation
 * takes the operation information and a description along with the ID.
 */
public interface AdvancedLifecycleOperationsService
{
  /**
   * Starts the runtime component instance referenced by the passed ID in safe mode. If the desired instance is already starting, nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be started in safe mode.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job startInSafeMode(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;

  /**
   * Pause a runtime component instance referenced by the passed ID. If the desired instance is already paused, nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be paused.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job pause(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;

  /**
   * Resume(Unpause) a runtime component instance referenced by the passed ID. If the desired instance is already running(unpaused), nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be resumed.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job resume(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;
}
