package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.jobmanager.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Once jobs have been scheduled they are stored here.
 */
class JobRuntimeStorage {

    /**
     * Jobs keyed by group id, each list in insertion order. The map is concurrent but the lists
     * are plain ArrayLists, so they are iterated while holding monitor.
     */
    private Map<String, List<JobEx<?>>> jobs = new ConcurrentHashMap<>();
    private Object monitor = null;

    JobRuntimeStorage(Object monitor, JobSequence jobSequence) {
        this.monitor = monitor;
        setupJobPurging(jobSequence);
        setupJobTimeout();
    }

    private void setupJobPurging(JobSequence jobSequence) {
        // A daemon timer thread: nothing cancels it, so it must not keep the JVM alive when the
        // platform stops. Each storage made by this constructor runs two of them.
        Timer timer = new Timer(true);
        TimerTask purgeTimerTask = new PurgeTimerTask(jobs, monitor,
                jobSequence);
        Long purgePeriod = Long.getLong("com.zallador.platform.management.job.purge.period",
                Configuration.DEFAULT_JOB_PURGE_PERIOD);
        // First run after one period, then once every period, in milliseconds.
        timer.schedule(purgeTimerTask, purgePeriod, purgePeriod);
    }

    private void setupJobTimeout() {
        Timer timer = new Timer(true);
        TimerTask timeoutTimerTask = new TimeoutTimerTask(jobs, monitor);
        Long timeoutPeriod = Long.getLong(
                "com.zallador.platform.management.job.timeout.timer.task.period",
                Configuration.DEFAULT_JOB_TIMEOUT_TIMER_TASK_PERIOD);
        timer.schedule(timeoutTimerTask, timeoutPeriod, timeoutPeriod);
    }

    /**
     * Creates a storage without purge and timeout timers.
     */
    JobRuntimeStorage() {
        // A private monitor is used because no service is passed in.
        monitor = new Object();
    }

    /**
     * Retrieves all {@link JobEx Job} with the supplied {@link JobStatus
     * JobStatus}.
     *
     * @param statuses
     * @return All Jobs with these stati; if no such Job exists an empty
     *         collection
     */
    Collection<Job<?>> findJobs(JobStatus... statuses) {
        // binarySearch below needs a sorted array. The caller's array is sorted in place, and an
        // empty array yields an empty result.
        Arrays.sort(statuses);
        Collection<Job<?>> storedJobs = new ArrayList<>();
        for (Map.Entry<String, List<JobEx<?>>> e : jobs.entrySet()) {
            List<JobEx<?>> sequence = e.getValue();
            synchronized (monitor) {
                for (JobEx<?> job : sequence) {
                    if (0 <= Arrays.binarySearch(statuses, job.getStatus())) {
                        storedJobs.add(job);
                    }
                }
            }
        }
        return storedJobs;
    }

    /**
     * Retrieves a {@link JobEx Job} with the supplied id.
     *
     * @param id
     * @return {@link Job Job}, if it exists
     */
    Job<?> findJob(Integer id) {
        for (Map.Entry<String, List<JobEx<?>>> e : jobs.entrySet()) {
            List<JobEx<?>> sequence = e.getValue();
            synchronized (monitor) {
                for (JobEx<?> job : sequence) {
                    if (job.getId().equals(id)) {
                        return job;
                    }
                }
            }
        }
        // An unknown id yields the shared NullJob rather than null.
        return NullJob.get();
    }

    /**
     * Stores a {@link JobEx Job}; it will be placed at the end of the
     * Collection
     *
     * @param job
     *            The {@link JobEx Job} to store - cannot be <code>null</code>
     */
    void store(JobEx<?> job) {
        String groupId = job.getScheduleSettings().getGroupId();
        List<JobEx<?>> sequence = jobs.get(groupId);
        if (null == sequence) {
            // The group list is created when the first job of that group is stored.
            sequence = new ArrayList<>();
            jobs.put(groupId, sequence);
        }
        sequence.add(job);
    }

    int countPossiblyRunningJobs() {
        // all statuses except DONE
        JobStatus[] jobStatuses = JobStatus.values();
        // One slot fewer than values(), which holds only while DONE is exactly one constant.
        JobStatus[] possiblyRunningStatuses = new JobStatus[jobStatuses.length - 1];
        int i = 0;
        for (JobStatus jobStatus : jobStatuses) {
            if (JobStatus.DONE != jobStatus) {
                possiblyRunningStatuses[i++] = jobStatus;
            }
        }
        return findJobs(possiblyRunningStatuses).size();
    }

    void remove(Integer id) {
        Iterator<Map.Entry<String, List<JobEx<?>>>> entryIterator = jobs
                .entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<JobEx<?>>> entry = entryIterator.next();
            List<JobEx<?>> sequence = entry.getValue();
            Iterator<JobEx<?>> jobIterator = sequence.iterator();
            while (jobIterator.hasNext()) {
                JobEx<?> job = jobIterator.next();
                if (job.getId().equals(id)) {
                    jobIterator.remove();
                    // Only the first job with the id in each group is removed.
                    break;
                }
            }
            // Empty groups are dropped from the map, and store() creates them again on demand.
            if (sequence.isEmpty()) {
                entryIterator.remove();
            }
        }
    }
}
