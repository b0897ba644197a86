package com.zallador.platform.management.jobmanager.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named after their job group and a running number.
 */
class JobThreadFactory implements ThreadFactory {
    private static final String THREAD_NAME_FORMAT = "%s-jobmanager-thread-%d";
    /**
     * The counter is static and shared by every factory, so numbers are unique across groups
     * rather than per group. A name looks like "grp-jobmanager-thread-3".
     */
    private static AtomicInteger counter = new AtomicInteger();
    
    private String jobGroup = null;

    JobThreadFactory(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    @Override
    public Thread newThread(Runnable r) {
        Integer i = counter.incrementAndGet();
        String threadName = String.format(THREAD_NAME_FORMAT, jobGroup, i);
        Thread thread = new Thread(r, threadName);
        // Nothing shuts the pools down, so their threads must not keep the JVM alive at stop.
        thread.setDaemon(true);
        return thread;
    }
}
