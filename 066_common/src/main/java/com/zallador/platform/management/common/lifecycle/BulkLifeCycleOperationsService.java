package com.zallador.platform.management.common.lifecycle;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

import java.io.IOException;

/**
 * Same operations as the single-instance services, applied to all configured instances at once.
 * The Void type argument means the returned jobs carry no result value.
 */
public interface BulkLifeCycleOperationsService
{
  /**
   * Starts all configured instances.
   * 
   * @throws IOException
   */
  public abstract Job<Void> start() throws IOException, PlatformManagerException;

  /**
   * Stops all configured instances.
   * 
   * @throws IOException
   */
  public abstract Job<Void> stop() throws IOException, PlatformManagerException;

  /**
   * Starts all configured instances in debug mode.
   * 
   * @throws IOException
   */
  public abstract Job<Void> startInDebugMode() throws IOException, PlatformManagerException;

  /**
   * Shuts down and immediately restarts all configured instances.
   * 
   * @throws IOException
   */
  public abstract Job<Void> restart() throws IOException, PlatformManagerException;
}
