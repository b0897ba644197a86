package com.zallador.platform.management.common.jobs;

/**
 * Thrown when a job wasn't executed successfully
 */
public class JobExecutionException extends RuntimeException {
  /**
   * The serial version of this class
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new instance of JobExecutionException
   *
   * @param message the message describing the cause of the exception.
   */
  public JobExecutionException(String message) {
      // Unchecked, so it can leave run or other methods without a throws clause.
      super(message);
  }
}
