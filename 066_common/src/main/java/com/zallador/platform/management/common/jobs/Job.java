package com.zallador.platform.management.common.jobs;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A job represents an asynchronous operation.
 *
 * @param <T> the return type
 */
public interface Job<T> {

  /**
   * Null job id.
   */
  Integer NULL_JOB_ID = 0;

  /**
   * Get the unique identifier of this job.
   *
   * @return the identifier
   */
  public Integer getId();

  /**
   * Reports the current status of the job.
   *
   * @return the current status of the job. Returns null if no status is available in case of race conditions.
   */
  public JobStatus getStatus();

  /**
   * Reports the current status of the job.
   *
   * @return the current status of the job. Returns null if no status is available in case of race conditions.
   */
  public String getStatusAsString();

  /**
   * Get the timestamp when this job started execution.
   *
   * @return the started timestamp
   */
  public Date getStarted();

  /**
   * Gets the end timestamp of this job
   *
   * @return the end timestamp or {@code null} if the job has not yet ended or if the job was not started.
   */
  public Date getEnded();

  /**
   * Calculate how long a job was running.
   *
   * @param timeUnit time unit to use for calculation.
   * @return the running duration of the job
   */
  public long calculateDuration(TimeUnit timeUnit);

  /**
   * Waits for the job operation to complete.
   *
   * @return the result of the operation
   * @throws PlatformManagerException if the operation did not complete successfully.
   */
  public T waitForResult() throws PlatformManagerException;

  /**
   * Waits if necessary for at most the given time for the operation to complete.
   *
   * @param timeoutMillis timeout in milliseconds
   * @return the result of the operation
   * @throws PlatformManagerException if the operation did not complete successfully.
   */
  public T waitForResult(long timeoutMillis) throws PlatformManagerException;

  /**
   * Waits if necessary for at most the given time for the operation to complete.
   *
   * @param timeout the maximum time to wait
   * @param unit the time unit of the timeout argument
   * @return the result of the operation
   * @throws PlatformManagerException if the operation did not complete successfully.
   */
  public T waitForResult(long timeout, TimeUnit unit) throws PlatformManagerException;

  /**
   * Gets the job context to extract information like progress and data from the job.
   *
   * @return {@link JobContext}
   */
  public JobContext getContext();


  /**
   * Reports the description of the job.
   *
   * @return the description of the job
   */
  public String getDescription();

}
