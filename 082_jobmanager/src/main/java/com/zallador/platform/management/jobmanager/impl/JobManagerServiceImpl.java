/*
 * Accepts runnables and job callables, gives each an id from the sequence, checks the job limit,
 * stores the job, and then either hands it to the default executor or queues it for a single
 * consumer thread. Jobs in the group defaultGroupId go straight to the scheduler; every other
 * group goes through the lock-guarded queue, whose consumer is started lazily on the first start
 * call and interrupted on deactivate. The service object itself is the monitor the storage
 * synchronizes on, so the synchronized start and cancel methods exclude storage traversals while
 * they run.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobManagerService;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.jobmanager.Configuration;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { JobManagerExService.class, JobManagerService.class })
public class JobManagerServiceImpl implements JobManagerExService {

    private final JobSequence jobSequence;
    private final JobRuntimeStorage storage;
    private final JobScheduler scheduler;
    // Guards the queue hand-off: producers offer and signal under it, and the same lock and
    // condition are given to the consumer.
    private final ReentrantLock lock;
    private final ConcurrentLinkedQueue<JobEx<?>> jobQueue;
    private final Condition jobQueueCondition;
    // Read and written only inside synchronized methods, so at most one consumer thread is started
    // per activation.
    private boolean consumerStarted = false;
    private Thread consumerThread;

    public JobManagerServiceImpl() {
        jobSequence = new JobSequence();
        storage = new JobRuntimeStorage(this, jobSequence);
        lock = new ReentrantLock();
        jobQueue = new ConcurrentLinkedQueue<>();
        jobQueueCondition = lock.newCondition();
        scheduler = new JobScheduler();
    }

    /** starts the consumer thread for the job queue, if not already started */
    private void startConsumer() {
        if (!consumerStarted) {
            JobConsumerRunnable consumer = new JobConsumerRunnable(jobQueue,
                    lock, jobQueueCondition);
            consumerThread = new Thread(consumer);
            // Interrupted on deactivate; a daemon so it must not keep the JVM alive when the platform stops.
            consumerThread.setDaemon(true);
            consumerThread.start();
            consumerStarted = true;
        }
    }

    @Deactivate
    synchronized void deactivate() {
        if (consumerThread != null) {
            consumerThread.interrupt();
            consumerThread = null;
        }
        // Cleared so the next start after deactivation creates a fresh consumer thread.
        consumerStarted = false;
    }


    public Job<?> getJob(Integer id) {
        return storage.findJob(id);
    }

    public Collection<Job<?>> findJobs(JobStatus... jobStatuses) {
        return storage.findJobs(jobStatuses);
    }

    @Override
    public Job<Void> start(Runnable runnable) {
        return start("defaultGroupId", runnable);
    }

    // Synchronized so consumer start-up, id allocation and storing happen as one step with respect
    // to other starts and to storage traversals.
    @Override
    public synchronized Job<Void> start(String groupId, Runnable runnable) {
        startConsumer();
        return scheduleAndStoreRunnable(runnable, new ScheduleSettings(groupId));
    }

    /**
     * This is the method involved in scheduling all runnable jobs
     */
    private Job<Void> scheduleAndStoreRunnable(Runnable runnable,
            ScheduleSettings scheduleSettings) {
        // The limit is checked before an id is taken, so a rejected start leaves the sequence
        // untouched.
        checkJobScheduleLimits();
        Integer id = jobSequence.get();
        JobEx<Void> job = new JobImpl<>(id, runnable, scheduleSettings);
        scheduleAndStoreJob(job);
        return job;
    }

    // An unknown id yields the null job, whose ERROR status sends it down the remove path and
    // returns true. Finished jobs are likewise just dropped from storage; only scheduled or
    // running jobs are actually cancelled, with interruption.
    @Override
    public synchronized boolean cancel(Integer id) {
        JobEx<?> job = (JobEx<?>) storage.findJob(id);
        JobStatus status = job.getStatus();
        if (JobStatus.SCHEDULED != status && JobStatus.RUNNING != status) {
            storage.remove(id);
            return true;
        }
        return job.cancel();
    }

    // Callable starts without an explicit timeout use the system-property default, in
    // milliseconds.
    @Override
    public <T> Job<T> start(JobCallable<T> callable) {
        return start("defaultGroupId", callable,
                ScheduleSettings.getDefaultTimeout(),
                ScheduleSettings.DEFAULT_TIMEOUT_TIME_UNIT);
    }

    @Override
    public <T> Job<T> start(String groupId, JobCallable<T> callable) {
        return start(groupId, callable, ScheduleSettings.getDefaultTimeout(),
                ScheduleSettings.DEFAULT_TIMEOUT_TIME_UNIT);
    }

    @Override
    public <T> Job<T> start(JobCallable<T> callable, long timeout,
            TimeUnit timeUnit) {
        return start("defaultGroupId", callable, timeout,
                timeUnit);
    }

    @Override
    public synchronized <T> Job<T> start(String groupId, JobCallable<T> callable,
            long timeout, TimeUnit timeUnit) {
        startConsumer();
        // The id is allocated here because the context, and through it the job, takes its id from
        // the wrapper.
        Integer jobId = jobSequence.get();
        JobContextEx context = new JobContextExImpl(jobId);
        JobCallableWrapper<T> jobCallableWrapper = new JobCallableWrapper<>(
                callable, context);
        return scheduleAndStoreCallable(jobCallableWrapper, new ScheduleSettings(groupId, timeout, timeUnit));
    }

    /**
     * Creates a {@link Job Job} based on the passed {@link java.util.concurrent.Callable Callable}
     * and {@link ScheduleSettings ScheduleSettings}
     *
     * @param <T>
     * @param callable
     * @param scheduleSettings
     * @return a newly created Job
     */
    private <T> Job<T> scheduleAndStoreCallable(JobCallableWrapper<T> callable,
            ScheduleSettings scheduleSettings) {
        checkJobScheduleLimits();
        JobEx<T> job = new JobImpl<>(callable, scheduleSettings);
        scheduleAndStoreJob(job);
        return job;
    }

    // Stored before dispatch so the job can be found and is counted against the limit before it
    // can run or finish.
    private void scheduleAndStoreJob(JobEx<?> job) {
        storage.store(job);
        if ("defaultGroupId".equals(job.getScheduleSettings()
                .getGroupId())) {
            scheduler.schedule(job);
        } else {
            try {
                // The offer and signalAll happen while holding the lock, as Condition.signalAll
                // requires; every thread waiting on the condition is woken.
                lock.lock();
                jobQueue.offer(job);
                jobQueueCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    // Counts every stored job whose status is not DONE, and reads the limit property on each call
    // so a changed value applies to the next start. With a limit of 50 and 50 such jobs, the next
    // start throws a RuntimeException whose localized message carries both numbers and the
    // property name.
    private void checkJobScheduleLimits() {
        int currentJobs = storage.countPossiblyRunningJobs();
        int maxJobs = Integer.getInteger("com.zallador.platform.management.job.max.number",
                Configuration.DEFAULT_MAX_JOBS);
        if (currentJobs >= maxJobs) {
            String message = Resources
                    .getMessage(
                            JobManagerServiceImpl.class,
                            "SPMJOBE0001",
                            new Object[] { currentJobs, maxJobs,
                                    "com.zallador.platform.management.job.max.number" });
            throw new RuntimeException(message);
        }
    }
}
