package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;

/**
 * Runs a {@link JobEx Job} on a lazily created default executor.
 */
class JobScheduler {

    private JobExecutorService executor = null;

    void schedule(Job<?> job) {
        // The executor is created by the first scheduled job, under the name "default".
        if (null == executor) {
            executor = JobExecutorServiceFactory
                    .createExecutorService("default");
        }
        executor.execute(job);
    }
}
