package com.zallador.platform.management.common.jobs;

/**
 * The status of a job.
 */
public enum JobStatus {
  /**
   * Job is waiting for execution.
   */
  SCHEDULED,
  /**
   * Job is currently being executed.
   */
  RUNNING,
  /**
   * Job did not finish in the wanted time limit.
   */
  TIMEDOUT,
  /**
   * The job has finished.
   */
  DONE,
  /**
   * The job has finished with an error.
   */
  ERROR,
  /**
   * The job has been canceled by user.
   */
  CANCELED,
  /**
   * The job has been finished with an warning.
   */
  WARNING
}
