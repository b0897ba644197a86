/*
 * Builds a new JobExecutorService for the given group name on every call.
 */
package com.zallador.platform.management.jobmanager.impl;

final class JobExecutorServiceFactory {
	private JobExecutorServiceFactory() {
	}

	static JobExecutorService createExecutorService(String jobGroup) {
		return new JobExecutorService(jobGroup);
	}
}
