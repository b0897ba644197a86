package com.zallador.platform.management.repository;

import com.zallador.platform.management.jobmanager.JobContextEx;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for a specialized progress monitor that provides support for job
 * context setup.
 *
 */
public interface JobContextAwareProgressMonitor extends IProgressMonitor {

    /**
     * Assign a job context
     * @param jobContext the job context to assign
     */
    public void setJobContext(JobContextEx jobContext);

}
