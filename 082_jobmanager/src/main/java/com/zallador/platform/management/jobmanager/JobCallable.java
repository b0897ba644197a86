package com.zallador.platform.management.jobmanager;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * The <code>JobCallable</code> supports the implementation of parameterized job tasks.
 *
 * @param <T> The type of the result
 */
public interface JobCallable<T> {

    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @param context The job context
     * @return Computed result
     * @throws PlatformManagerException
     *             If unable to compute a result
     */
    T call(JobContextEx context) throws PlatformManagerException, InterruptedException;

    /**
     * @return The description of this job
     */
    String getDescription();
}
