package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.jobmanager.Configuration;

import java.util.concurrent.TimeUnit;

/**
 * Contains all settings for scheduling a {@link JobEx Job}
 */
class ScheduleSettings {

    /**
     * Defaults are expressed in milliseconds.
     */
    static final TimeUnit DEFAULT_TIMEOUT_TIME_UNIT = TimeUnit.MILLISECONDS;

    private String groupId = null;
    /**
     * Runnable jobs also get this default, read when the settings are built.
     */
    private long timeout = getDefaultTimeout();
    private TimeUnit timeoutTimeUnit = DEFAULT_TIMEOUT_TIME_UNIT;

    ScheduleSettings(String groupId) {
        this.groupId = groupId;
    }

    ScheduleSettings(String groupId, long timeout, TimeUnit timeoutTimeUnit) {
        this.groupId = groupId;
        this.timeout = timeout;
        this.timeoutTimeUnit = timeoutTimeUnit;
    }

    String getGroupId() {
        return groupId;
    }

    /**
     * Determines the timeout for the {@link JobEx Job}
     *
     * @return the timeout in units of {@link #getTimeoutTimeUnit()}
     */
    long getTimeout() {
        return timeout;
    }

    TimeUnit getTimeoutTimeUnit() {
        return timeoutTimeUnit;
    }
    
    static long getDefaultTimeout() {
        // Read on every call, so a changed property affects only settings created afterwards.
        return Long.getLong("com.zallador.platform.management.job.timeout", Configuration.DEFAULT_JOB_TIMEOUT);
    }
}
