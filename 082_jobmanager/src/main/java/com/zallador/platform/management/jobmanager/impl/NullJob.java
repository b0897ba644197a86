/*
 * Returned by storage lookups that find no matching id, so callers get a job object rather than
 * null. Every query answers with fixed values: the null job id, ERROR status, a localized
 * description, no dates and no result, and cancel reports success without doing anything.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobContext;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.l10n.Resources;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class NullJob<T> implements JobEx<T> {

    /**
     * One instance serves all callers, since it holds no state.
     */
    private static NullJob<Void> instance = new NullJob<>();
    
    private NullJob() {
    }
    
    static NullJob<Void> get() {
        return instance;
    }
    
    @Override
    public Integer getId() {
        return Job.NULL_JOB_ID;
    }

    @Override
    public JobStatus getStatus() {
        // ERROR is neither SCHEDULED nor RUNNING, so the manager's cancel removes the id and
        // returns true.
        return JobStatus.ERROR;
    }

    public String getStatusAsString() {
        return Resources.getMessage("SPMJOBI0000",
                NullJob.class);
    }
    
    public Date getStarted() {
        return null;
    }

    @Override
    public Date getEnded() {
        return null;
    }

    @Override
    public long calculateDuration(TimeUnit timeUnit) {
        // Returns -1, unlike the 0 a real job reports before it has started.
        return -1;
    }

    public T waitForResult() {
        return null;
    }

    public T waitForResult(long timeoutInSeconds) {
        return null;
    }

    public T waitForResult(long timeout, TimeUnit timeUnit) {
        return null;
    }

    public JobContext getContext() {
        return null;
    }

    public String getDescription() {
		return Resources.getMessage("SPMJOBI0000", NullJob.class);
    }

    /**
     * Null, so this object must not be passed where the group id is read, as in storing or
     * scheduling.
     */
    @Override
    public ScheduleSettings getScheduleSettings() {
        return null;
    }

    @Override
    public void setDoneListener(DoneListener doneListener) {
    }

    @Override
    public boolean cancel() {
        return true;
    }
    
    @Override
    public void run() {
    }
}
