package com.zallador.platform.management.common.jobs;

import java.util.Map;

/**
 * A {@code JobContext} provides additional information about Job's progress and data.
 */
public interface JobContext {

  /**
   * Reports the amount of work completed.
   *
   * @return amount of work completed
   */
  public int getProgress();

  /**
   * Gets a textual description of the progress.
   *
   * @return the percentage or the progress label.
   */
  public String getProgressDescription();

  /**
   * Reports the current custom status of the job.
   *
   * @return the current custom status of the job.
   */
  public String getCustomStatus();

  /**
   * Gets a textual description of the custom status.
   *
   * @return the custom status or the custom status label.
   */
  public String getCustomStatusDescription();

  /**
   * Gets <b>modifiable</b> data map.
   *
   * @return the data map
   */
  public Map<String, Object> getData();
}
