/*
 * Derives a job's status and a readable status text from its FutureTask. analyze must run first:
 * it maps the task's outcome to a JobStatus and keeps any exception. getJobStatusAsString then
 * returns either the status name or the messages of the exception and its causes, joined by " >> "
 * with repeated messages dropped.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.JobExecutionException;
import com.zallador.platform.management.common.jobs.JobStatus;

import java.util.Date;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class ExecutionAnalyzer {
    private static final String PLATFORM_MANAGER_EXCEPTION_STATUS = "[%s] %s";
    private static final String STATUS_AS_STRING_FORMAT = "%s: %s";
    private static final String EXCEPTION_MESSAGE_DELIMITER = " >> ";
    private FutureTask<?> futureTask = null;
    private Date started = null;
    private boolean timedout = false;
    private JobStatus jobStatus = null;
    private Throwable exception = null;

    ExecutionAnalyzer(final FutureTask<?> futureTask, final Date started, final boolean timedout) {
        this.futureTask = futureTask;
        if (null != started) {
            // Copied so that later changes to the caller's Date do not change whether the job
            // counts as started.
            this.started = (Date) started.clone();
        }
        this.timedout = timedout;
    }

    // Suppressed squid:S1193 warning since catching the ExecutionException is wanted to identify the JobException.
    @SuppressWarnings("squid:S1193")
    void analyze() {
        if (futureTask.isDone()) {
            try {
                futureTask.get();
                jobStatus = JobStatus.DONE;
            } catch (final CancellationException e) {
                // A cancelled task is reported as TIMEDOUT when the caller flagged a timeout,
                // which tells a timeout-driven cancel apart from a plain cancel.
                jobStatus = timedout ? JobStatus.TIMEDOUT : JobStatus.CANCELED;
            } catch (final InterruptedException e) {
                exception = e;
                jobStatus = timedout ? JobStatus.TIMEDOUT : JobStatus.CANCELED;
                // Reset the interrupted flag that was just cleared by catching InterruptedException.
                Thread.currentThread().interrupt();
            } catch (final ExecutionException e) {
                // Use the exception inside the ExecutionException to distingish between a 'real' JobExecutionException case and an unexpected exception.
                final Throwable cause = e.getCause();
                exception = cause;
                // A JobExecutionException thrown by the callable gives WARNING; any other cause
                // gives ERROR.
                if (cause instanceof JobExecutionException) {
                    jobStatus = JobStatus.WARNING;
                } else {
                    jobStatus = JobStatus.ERROR;
                }
            }
        } else {
            // Not done yet: a start date means the job is RUNNING, and no start date means it is
            // still SCHEDULED.
            jobStatus = null != started ? JobStatus.RUNNING : JobStatus.SCHEDULED;
        }
    }

    JobStatus getJobStatus() {
        return jobStatus;
    }

    String getJobStatusAsString() {
        if (null == exception) {
            // The status is null until analyze has run, so calling this first throws
            // NullPointerException.
            return getJobStatus().toString();
        } else {
            final StringBuilder message = new StringBuilder();
            composeMessage(exception, message);
            return message.toString();
        }
    }

    /**
     * Example: a RuntimeException "boom" caused by an IOException "disk" yields "RuntimeException:
     * boom >> IOException: disk".
     */
    private void composeMessage(final Throwable t, final StringBuilder message) {
        addMessageIfNotThere(t, message);
        final Throwable cause = t.getCause();
        // Stop appending if cause is the same object as t. Exceptions may directly refer to themselves using the cause.
        if (null == cause || t == cause) {
            return;
        } else {
            message.append(EXCEPTION_MESSAGE_DELIMITER);
            composeMessage(cause, message);
        }
    }

    private void addMessageIfNotThere(final Throwable t, final StringBuilder message) {
        final String messageToCheck = t.getLocalizedMessage();
        // When the message already appears in the text, as with a cause whose message its wrapper
        // repeats, nothing is added and the delimiter just appended is removed again. For example,
        // "SomeException: x" with cause message "x" stays "SomeException: x".
        if (null == messageToCheck || messageToCheck.isEmpty() || !(message.lastIndexOf(messageToCheck) > -1)) {
            final String messageToAdd = createMessage(t);
            message.append(messageToAdd);
        } else {
            final int startIndex = message.lastIndexOf(EXCEPTION_MESSAGE_DELIMITER);
            message.delete(startIndex, startIndex + EXCEPTION_MESSAGE_DELIMITER.length());
        }
    }

    private String createMessage(final Throwable t) {
        final String exceptionMessage = t.getLocalizedMessage();
        if (t instanceof PlatformManagerException) {
            PlatformManagerException pme = (PlatformManagerException) t;
            // Platform exceptions lead with their message key in brackets, then the message.
            return String.format(PLATFORM_MANAGER_EXCEPTION_STATUS, pme.getMessageKey(), exceptionMessage);
        } else {
            final String exceptionName = t.getClass().getSimpleName();
            // Without a message, only the simple class name is used, e.g. "NullPointerException".
            if (null == exceptionMessage || exceptionMessage.isEmpty()) {
                return exceptionName;
            } else {
                return String.format(STATUS_AS_STRING_FORMAT, exceptionName, exceptionMessage);
            }
        }
    }
}
