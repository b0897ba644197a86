/*
 * Logs progress events from the provisioning API, mostly at debug level, and forwards task names
 * and percent complete to an optional job context. beginTask stores the total that worked later
 * divides by, and setJobContext must be called before progress arrives for the job to see it.
 */
package com.zallador.platform.management.repository;

import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Progress monitor which writes all the information passed to the change events
 * from the provisioning API to a SLF4J logger, mostly with debug level
 *
 */
public class LoggingProgressMonitor implements JobContextAwareProgressMonitor {

    private final static Logger progressMonitorLogger = LoggerFactory.getSlf4jLogger(LoggingProgressMonitor.class);

    private boolean canceled;
    private AtomicInteger totalWork = new AtomicInteger();
    /**
     * Running sum of all worked() amounts; beginTask resets only the total, not this sum.
     */
    private AtomicInteger worked = new AtomicInteger();
    private JobContextEx jobContext;

    @Override
    public void beginTask(String name, int totalWork) {
        this.totalWork.set(totalWork);
        progressMonitorLogger.debug("Name: {} Total Work: {}", name, String.valueOf(totalWork));
    }

    @Override
    public void setJobContext(JobContextEx jobContext) {
        this.jobContext = jobContext;
    }

    @Override
    public void done() {
        progressMonitorLogger.debug("Done!");
    }

    @Override
    public void internalWorked(double work) {
        progressMonitorLogger.debug("Internal worked: {}", String.valueOf(work));
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setCanceled(boolean value) {
        progressMonitorLogger.debug("Set Canceled: {}", String.valueOf(value));
        canceled = value;
    }

    @Override
    public void setTaskName(String name) {
        // Null or blank names are not logged, but the job context still receives the name as
        // given.
        if (name != null && !name.trim().isEmpty()) {
            progressMonitorLogger.info(name);
        }
        if (this.jobContext != null) {
            this.jobContext.setProgressDescription(name);
        }
    }

    @Override
    public void subTask(String name) {
        progressMonitorLogger.debug("Sub Task: {}", name);
    }

    @Override
    public void worked(int work) {
        progressMonitorLogger.debug("Worked: {}", String.valueOf(work));
        worked.getAndAdd(work);
        int total = totalWork.get();
        // A total of zero or less, as before beginTask or with an unknown amount, skips the
        // percentage and avoids dividing by zero.
        if (total <= 0) {
            return;
        }
        // For example, 30 worked of a total of 120 gives 30 * 100 / 120 = 25; fractions are
        // truncated, and the value exceeds 100 if more work is reported than the total.
        int percentDone = (int) ((worked.get() * 100.0f) / ((float) total));
        progressMonitorLogger.debug("Percent complete: {}", String.valueOf(percentDone));

        if(this.jobContext != null) {
            this.jobContext.setProgress(percentDone);
        }
    }

}
