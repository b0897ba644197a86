/*
 * Wraps a runnable or a job callable in a timeout-aware task that records when it started and
 * ended, carries the creating thread's logging MDC into the worker thread, and logs completion.
 * Status is never stored: each query rebuilds it from the inherited task state, the start time and
 * the timed-out flag. Blocking waits turn interruption, timeout and execution failure into
 * PlatformManagerException. When the task finishes, an optional done listener is told the job's
 * group id, and equality and hashing rest only on the job id.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.JobContext;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Wrapper for the {@link java.util.concurrent.Callable Callable} / {@link Runnable Runnable}
 */
public class JobImpl<T> extends TimeoutFutureTask<T> implements JobEx<T> {

    private static final Logger logger = LoggerFactory
            .getSlf4jLogger(JobImpl.class);

    private Integer jobId = null;
    /**
     * Volatile so a listener set from one thread is visible to done on the thread that completes
     * the task.
     */
    private volatile DoneListener doneListener = null;
    /**
     * Set when run begins; null means the job has not started, which calculateDuration reports as
     * zero.
     */
    private volatile Date started = null;
    private Date ended = null;
    /**
     * Set only by timeout, before the cancel, and passed into each status computation alongside
     * the start time.
     */
    private volatile boolean timedout = false;
    private JobContext context = null;
    private ScheduleSettings scheduleSettings = null;
    private String description = "";
    /**
     * Captured on the thread that constructs the job, so the worker thread's log lines carry the
     * submitter's MDC; null when that thread had none.
     */
    private final Map<String, String> contextMap = MDC.getCopyOfContextMap();

    public JobImpl(Integer jobId, Runnable runnable,
            ScheduleSettings scheduleSettings) {
        super(runnable);
        this.jobId = jobId;
        this.scheduleSettings = scheduleSettings;
    }

    /**
     * The id is taken from the wrapper's context rather than passed separately, and the
     * description and context come from the same wrapper.
     */
    public JobImpl(JobCallableWrapper<T> callable,
            ScheduleSettings scheduleSettings) {
        super(callable);
        jobId = callable.getContext().getJobId();
        description = callable.getDescription();
        context = callable.getContext();
        this.scheduleSettings = scheduleSettings;
    }

    @Override
    public Integer getId() {
        return jobId;
    }

    @Override
    public JobStatus getStatus() {
        // A fresh analyzer on every call, fed the current start time and timeout flag, so the
        // status reflects the task at the moment of the query.
        ExecutionAnalyzer ea = new ExecutionAnalyzer(this, started, timedout);
        ea.analyze();
        return ea.getJobStatus();
    }

    public String getStatusAsString() {
        ExecutionAnalyzer ea = new ExecutionAnalyzer(this, started, timedout);
        ea.analyze();
        return ea.getJobStatusAsString();
    }

    @Override
    public void run() {
        // When nothing was captured, the worker thread runs with an empty MDC.
        Map<String, String> previousContextMap = MDC.getCopyOfContextMap();
        if (contextMap != null) {
            MDC.setContextMap(contextMap);
        } else {
            MDC.clear();
        }
        // The start time is set before the task body runs, so a status query during the run
        // already sees it.
        started();
        try {
            super.run();
        } finally {
            // End time, completion log and MDC restore sit in finally so they happen even when the
            // task body throws.
            ended();
            logCompletion();
            // Puts back the worker thread's own MDC so a reused thread does not keep this job's
            // context for its next task.
            if (previousContextMap != null) {
                MDC.setContextMap(previousContextMap);
            } else {
                MDC.clear();
            }
        }
    }

    private void started() {
        started = new Date();
    }

    private void ended() {
        ended = new Date();
    }

    private void logCompletion() {
        Integer id = getId();
        // Detached jobs finish without a completion log line.
        if (JobConstants.DETACHED_JOB_ID.equals(id)) {
            return;
        }
        JobStatus status = getStatus();
        String logMessage = "Job completed: id {} status {} started {} - {}";
        // Successful jobs log at info; every other status, including ERROR, logs at error level
        // with the same message.
        if (JobStatus.DONE == status) {
            logger.info(logMessage, id, status, getStarted(), getDescription());
        } else {
            logger.error(logMessage, id, status, getStarted(), getDescription());
        }
    }

    /**
     * Returns a copy because Date is mutable, so callers cannot shift the recorded start time.
     */
    public Date getStarted() {
        if (null != started) {
            return (Date) started.clone();
        } else {
            return null;
        }
    }

    @Override
    public Date getEnded() {
        if (null != ended) {
            return (Date) ended.clone();
        } else {
            return null;
        }
    }

    /**
     * Uses the end time if set, otherwise the current time for a job still running. For example,
     * started at 1000 ms and ended at 3500 ms gives 2500 ms, which converted to SECONDS truncates
     * to 2.
     */
    @Override
    public long calculateDuration(TimeUnit timeUnit) {
        long duration;
        if (null == started) {
            duration = 0;
        } else if (null == ended) {
            duration = new Date().getTime() - started.getTime();
        } else {
            duration = ended.getTime() - started.getTime();
        }
        return timeUnit.convert(duration, TimeUnit.MILLISECONDS);
    }

    /**
     * Blocks until completion; the interrupt flag is set again before wrapping the
     * InterruptedException so callers up the stack can still see it.
     */
    public T waitForResult() throws PlatformManagerException {
        try {
            return get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PlatformManagerException(e);
        } catch (ExecutionException e) {
            // Unwraps the task failure so callers see the job's own exception rather than the
            // ExecutionException wrapper.
            throw extractExecutionExceptionCause(e);
        }
    }

    /**
     * The timeout is taken in seconds.
     */
    public T waitForResult(long timeoutInSeconds)
            throws PlatformManagerException {
        return waitForResult(timeoutInSeconds, TimeUnit.SECONDS);
    }

    public T waitForResult(long timeout, TimeUnit timeUnit)
            throws PlatformManagerException {
        try {
            return get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PlatformManagerException(e);
        } catch (TimeoutException e) {
            // This method does not cancel the job when the wait expires; it only reports the
            // expiry.
            throw new PlatformManagerException(e);
        } catch (ExecutionException e) {
            throw extractExecutionExceptionCause(e);
        }
    }

    private PlatformManagerException extractExecutionExceptionCause(
            ExecutionException e) {
        Throwable cause = e.getCause();
        // A PlatformManagerException thrown by the job is passed through unchanged; any other
        // cause is wrapped in a new one.
        if (cause instanceof PlatformManagerException) {
            return (PlatformManagerException) cause;
        }
        return new PlatformManagerException(cause);
    }

    public JobContext getContext() {
        return context;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The flag is set before cancelling so any status read caused by the cancellation already sees
     * the job as timed out; cancel(true) requests interruption of the running thread.
     */
    @Override
    void timeout() {
        timedout = true;
        cancel(true);
    }

    /**
     * Cancels with interruption, as timeout does, but without setting the timed-out flag.
     */
    @Override
    public boolean cancel() {
        return cancel(true);
    }

    /**
     * Hash and equality use only the job id, so two wrappers with the same id are equal; a null id
     * goes through the null-agnostic helpers.
     */
    @Override
    public int hashCode() {
        return HashTools.getHashCode(jobId);
    }

    @Override
    public boolean equals(Object o) {
        // The class check comes first so the cast to JobImpl cannot fail.
        return EqualityTools.isSameClass(this, o)
                && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((JobImpl<?>) o));
    }

    private boolean isLogicallyEqual(JobImpl<?> other) {
        return EqualityTools.nullAgnosticEquals(jobId, other.jobId);
    }

    @Override
    public ScheduleSettings getScheduleSettings() {
        return scheduleSettings;
    }

    @Override
    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /**
     * Runs when the task completes, however it ended; the listener gets the group id, so
     * scheduleSettings must be non-null whenever a listener is set.
     */
    @Override
    protected void done() {
        if (null != doneListener) {
            doneListener.notifyListener(scheduleSettings.getGroupId());
        }
    }

    /**
     * Logs the failure with the job id under message code SPMJOBE0003 before the inherited task
     * records it.
     */
    @Override
    protected void setException(Throwable t) {
        logger.error("[SPMJOBE0003]", jobId, t);
        super.setException(t);
    }
}
