/*
 * Holds a job's mutable progress, texts and data map for concurrent readers and writers. Progress
 * is a volatile int, the three text fields are guarded by one private monitor, and data lives in a
 * ConcurrentHashMap. Each field is therefore read and written atomically, but no group of fields
 * is updated together.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.jobmanager.JobContextEx;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobContextExImpl implements JobContextEx {
    private Integer jobId = null;
    private volatile int progress = 0;

    private String progressDescription = null;
    private String customStatus = null;
    private String customStatusDescription = null;

    /**
     * Readers get an unmodifiable view that reflects later puts; ConcurrentHashMap rejects null
     * keys and values, so putData with a null throws NullPointerException.
     */
    private Map<String, Object> data = new ConcurrentHashMap<>();

    /**
     * Private, so no outside code can hold this monitor.
     */
    private final Object lock = new Object();

    public JobContextExImpl(final Integer jobId) {
        this.jobId = jobId;
    }

    @Override
    public Integer getJobId() {
        return this.jobId;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getProgressDescription() {
        synchronized (lock) {
            return this.progressDescription;
        }
    }

    @Override
    public String getCustomStatus() {
        synchronized (lock) {
            return this.customStatus;
        }
    }

    @Override
    public String getCustomStatusDescription() {
        synchronized (lock) {
            return customStatusDescription;
        }
    }

    @Override
    public Map<String, Object> getData() {
        return Collections.unmodifiableMap(data);
    }

    @Override
    public void setProgress(final int progress) {
        // Any int value is stored unchecked.
        this.progress = progress;
    }

    @Override
    public void setProgressDescription(String progressDescription) {
        synchronized (lock) {
            this.progressDescription = progressDescription;
        }
    }

    @Override
    public void setCustomStatus(String customStatus) {
        synchronized (lock) {
            this.customStatus = customStatus;
        }
    }

    @Override
    public void setCustomStatusDescription(String customStatusDescription) {
        synchronized (lock) {
            this.customStatusDescription = customStatusDescription;
        }
    }

    @Override
    public void putData(String key, Object value) {
        this.data.put(key, value);
    }
}
