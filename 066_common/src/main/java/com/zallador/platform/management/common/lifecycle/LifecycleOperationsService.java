package com.zallador.platform.management.common.lifecycle;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

import java.io.IOException;

/**
 * Basic lifecycle operations on one runtime component instance chosen by ID, each returning a Job
 * that tracks the activity. Start and stop do nothing if the instance is already starting or
 * stopping. Restart carries no such guarantee. The third parameter of start is a user name, while
 * the other operations take a description there, so callers must not swap them.
 */
public interface LifecycleOperationsService
{
  /**
   * Starts the runtime component instance referenced by the passed ID. If the desired instance is already starting, nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be started.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job start(String runtimeComponentInstanceID, OperationInfo information, String userName) throws IOException, PlatformManagerException;

  /**
   * Starts the runtime component instance referenced by the passed ID in debug mode. If the desired instance is already starting, nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be started in debug mode.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job startInDebugMode(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;

  /**
   * Stops the runtime component instance referenced by the passed ID. If the desired instance is already stopping, nothing occurs.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be stopped.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job stop(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;

  /**
   * Stops and immediately starts the runtime component instance referenced by the passed ID.
   * 
   * @param runtimeComponentInstanceID
   *          The identifier for the runtime component instance which should be restarted.
   * @return job object for tracking the activity
   * @throws IOException
   * @throws PlatformManagerException
   */
  public abstract Job restart(String runtimeComponentInstanceID, OperationInfo information, String description) throws IOException, PlatformManagerException;
}
