package com.zallador.platform.management.common.jobs;

import java.util.Collection;

/**
 * Provides methods to query asynchronous jobs.
 */
public interface JobManagerService {

  /**
   * Gets the job with the given identifier from the job manager. Note that jobs can be moved from running to done / error.
   *
   * @param jobId the unique identifier of the job
   * @return the job or {@code null} if no job with this identifier exists.
   */
  public Job<?> getJob(Integer jobId);

  /**
   * Find all {@link Job}s with the given statuses.
   *
   * @param statuses {@link JobStatus} of jobs which should be found
   * @return {@link Collection} of {@link Job}s
   */
  public Collection<Job<?>> findJobs(JobStatus... statuses);

}
