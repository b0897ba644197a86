/*
 * Adapts a JobCallable to a standard Callable by binding it to one JobContextEx, so an executor
 * can call it with no arguments while the job code still receives its context; the context and
 * description are read back through the wrapper.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;

import java.util.concurrent.Callable;

public class JobCallableWrapper<T> implements Callable<T> {

	private JobCallable<T> jobCallable = null;
	private JobContextEx jobContext = null;

	JobCallableWrapper(JobCallable<T> jobCallable, JobContextEx jobContext) {
		this.jobCallable = jobCallable;
		this.jobContext = jobContext;
	}

	@Override
	public T call() throws PlatformManagerException, InterruptedException {
		return jobCallable.call(jobContext);
	}

	JobContextEx getContext() {
		return jobContext;
	}

	String getDescription() {
		return jobCallable.getDescription();
	}
}
