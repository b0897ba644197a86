/*
 * For each job it is handed, compares the elapsed milliseconds with the job's configured timeout
 * converted to milliseconds, and calls timeout() once that limit is reached.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.JobStatus;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class TimeoutTimerTask extends TraverseJobsTimerTask
{
    TimeoutTimerTask(Map<String, List<JobEx<?>>> jobs, Object monitor)
    {
        super(jobs, monitor);
    }

    @Override
    void doTask(Iterator<JobEx<?>> jobIterator)
    {
        // Each call advances the shared iterator exactly once, as the traversal loop expects.
        JobEx<?> job = jobIterator.next();
        Date ended = job.getEnded();
        if (null == ended)
        {
            long duration = job.calculateDuration(TimeUnit.MILLISECONDS);
            long timeout = job.getScheduleSettings().getTimeoutTimeUnit().toMillis(job.getScheduleSettings()
                    .getTimeout());
            // For example, a timeout of 2 SECONDS becomes 2000, so a job running for 2000 ms or
            // more is timed out.
            if (duration >= timeout)
            {
                // The cast assumes every job in the map is a TimeoutFutureTask.
                TimeoutFutureTask<JobStatus> tft = (TimeoutFutureTask<JobStatus>) job;
                tft.timeout();
            }
        }
    }
}
