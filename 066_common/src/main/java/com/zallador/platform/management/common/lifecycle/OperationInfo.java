package com.zallador.platform.management.common.lifecycle;

import java.util.concurrent.TimeUnit;

/**
 * Settings of one lifecycle operation: how long the caller waits for it, and in which unit.
 */
public class OperationInfo {

    private final long timeout;

    private final TimeUnit timeUnit;

    /**
     * No time limit.
     */
    public OperationInfo() {
        this(0, TimeUnit.MILLISECONDS);
    }

    public OperationInfo(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public String toString() {
        return "OperationInfo [timeout=" + timeout + " " + timeUnit + "]";
    }
}
