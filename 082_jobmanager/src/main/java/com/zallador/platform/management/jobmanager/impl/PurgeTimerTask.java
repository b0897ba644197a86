/*
 * Periodically removes jobs whose end time lies at least the purge age in the past, and returns
 * their ids to the sequence for reuse.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.jobmanager.Configuration;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PurgeTimerTask extends TraverseJobsTimerTask {

    private JobSequence jobSequence = null;

    PurgeTimerTask(Map<String, List<JobEx<?>>> jobs, Object monitor,
            JobSequence jobSequence) {
        super(jobs, monitor);
        this.jobSequence = jobSequence;
    }

    @Override
    void doTask(Iterator<JobEx<?>> jobIterator) {
        // Advances the shared iterator itself, exactly once per call.
        JobEx<?> job = jobIterator.next();
        if (isApplicableForPurging(job)) {
            jobIterator.remove();
            jobSequence.unget(job.getId());
        }
    }

    private boolean isApplicableForPurging(JobEx<?> job) {
        Date ended = job.getEnded();
        Long purgeAge = Long.getLong("com.zallador.platform.management.job.purge.age", Configuration.DEFAULT_PURGE_AGE);
        // With a purge age of 60000 ms, a job that ended 60000 ms ago is purged; jobs still
        // unfinished never are.
        return null != ended
                        && purgeAge <= (new Date()).getTime()
                                        - ended.getTime();
    }
}
