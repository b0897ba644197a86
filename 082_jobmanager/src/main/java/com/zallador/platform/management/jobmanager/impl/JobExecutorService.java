/*
 * Wraps a fixed thread pool whose size comes from the thread-pool property or its default, with
 * threads created by a JobThreadFactory given the group name; the pool is shut down with
 * shutdownNow only when this object is finalized.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.jobmanager.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class JobExecutorService {
	private ExecutorService executorService = null;

	JobExecutorService(String jobGroup) {
		int threadPoolSize = Integer.getInteger(Configuration.SYS_PROP_THREAD_POOL_SIZE, Configuration.DEFAULT_THREAD_POOL_SIZE);
		this.executorService = Executors.newFixedThreadPool(threadPoolSize, new JobThreadFactory(jobGroup));
	}

	void execute(Job<?> job) {
		// The cast throws ClassCastException for a Job that is not also a Runnable.
		executorService.execute((Runnable) job);
	}

	void execute(JobEx<?> job) {
		executorService.execute(job);
	}

	@Override
	protected void finalize() throws Throwable {
		finalizeExecutor();
		super.finalize();
	}

	private void finalizeExecutor() {
		if (executorService != null && !executorService.isTerminated()) {
			executorService.shutdownNow();
		}
	}
}
