package com.zallador.platform.management.common.jobs;

/**
 * Interface for executing common operations.
 */
public interface OperationJob extends Runnable {

  /**
   * Gets the status of the operation
   *
   * @return {@link JobStatus}
   */
  public JobStatus getOperationStatus();

  /**
   * Gets the status as {@link String}
   *
   * @return status
   */
  public String getStatusAsString();
}
