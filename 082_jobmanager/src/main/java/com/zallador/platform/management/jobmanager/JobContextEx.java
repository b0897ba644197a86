package com.zallador.platform.management.jobmanager;

import com.zallador.platform.management.common.jobs.JobContext;

/**
 * Extends the interface <code>JobContext</code> by allowing writing access to the progress, the status and the data.
 */
public interface JobContextEx extends JobContext {

    /**
     * This method returns the id of the job.
     * 
     * @return job id of the context
     */
    Integer getJobId();

    /**
     * This method sets the progress of the job.
     * 
     * @param progress
     *            the progress which will be set to the context.
     */
    void setProgress(int progress);

    /**
     * Sets the progress description message of the job.
     * 
     * @param progressDescription
     *            the message which will be set.
     */
    void setProgressDescription(String progressDescription);

    /**
     * Sets the custom status of the job.
     * 
     * @param customStatus
     *            the custom status string.
     */
    void setCustomStatus(String customStatus);

    /**
     * Sets the custom status description of the job.
     * 
     * @param customStatusDescription
     *            the description of the custom status of the job.
     */
    void setCustomStatusDescription(String customStatusDescription);

    /**
     * Add some data.
     * 
     * @param key
     *            The key.
     * @param value
     *            The value.
     */
    void putData(String key, Object value);
}
