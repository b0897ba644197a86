/*
 * Runs each bound ExecutorJob service repeatedly on one shared scheduler thread, passing it its
 * period. Binding reads the period and service.id, schedules the job at a fixed rate and stores
 * its future by service id; unbinding removes and cancels that future, and deactivation stops the
 * scheduler.
 */
package com.zallador.platform.executor.cron.internal;

import static com.zallador.platform.executor.cron.internal.Converters.TO_LONG;
import static com.zallador.platform.executor.cron.internal.Converters.TO_STRING;
import static com.zallador.platform.executor.cron.internal.Converters.computeRequired;

import com.zallador.platform.executor.ExecutorJob;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Provides executors which accept executor jobs with a time period through
 * {@link #EXECUTOR_PERIOD}.
 */
@Component(immediate = true)
public class CronExecutor {
	private static final Logger LOG = LoggerFactory.getLogger(CronExecutor.class);

	/**
	 * The period is used in milliseconds; the reference filter only binds jobs where it is at
	 * least 1.
	 */
	public static final String EXECUTOR_NAME_CRON = "cron", EXECUTOR_PERIOD = "executor.period";

	public CronExecutor() {
		super();
	}

	private ScheduledExecutorService scheduler;
	/**
	 * Keyed by service.id so removeJob cancels exactly the future created for that service.
	 */
	private Map<String, ScheduledFuture<?>> jobs;

	@Activate
	public synchronized void activate() {
		// The lock and null check let addJob and the framework both call this while only one
		// scheduler is created.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			jobs = new ConcurrentHashMap<>();
		}
	}

	@Deactivate
	public void deactivate() {
		// Interrupts a running job and drops all pending periodic runs.
		scheduler.shutdownNow();
	}

	@Reference(target = "(&(executor.name=" + EXECUTOR_NAME_CRON + ")(" + EXECUTOR_PERIOD + ">=1))", /* target executor with valid period */
			unbind = "removeJob", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void addJob(ExecutorJob job, Map<String, Object> props) {
		// Bind may run before activate, so make sure the scheduler exists.
		activate();
		// A missing value throws here, before anything is scheduled.
		long period = computeRequired(props, EXECUTOR_PERIOD, TO_LONG);
		String serviceId = computeRequired(props, "service.id", TO_STRING);

		ScheduledFuture<?> future = setupJobFuture(job, period);

		jobs.put(serviceId, future);

		LOG.debug("Added executor job {} to all {}", job, jobs);
	}

	public void removeJob(ExecutorJob job, Map<String, Object> props) {
		String serviceId = computeRequired(props, "service.id", TO_STRING);

		ScheduledFuture<?> future = jobs.remove(serviceId);
		if (future != null) {
			// true interrupts the job if it is running at that moment.
			future.cancel(true);
		}

		LOG.debug("Removing executor job {} of all {}", job, jobs);
		// The exception is never thrown; it only records the call stack of this unbind in the log.
		LOG.debug("Debug stacktrace", new Exception("Artificial exception for debug purposes"));
	}

	private ScheduledFuture<?> setupJobFuture(ExecutorJob job, long period) {
		// With a period of 1000 the job first runs 1000 ms after binding, then every 1000 ms; on
		// the single thread a slow job delays the others.
		return scheduler.scheduleAtFixedRate(() -> {
			LOG.debug("Starting accepting for executor job {} of all {}", job, jobs);
			job.accept(period);
			LOG.debug("Accepting ended for executor job {} of all {}", job, jobs);
		}, /* first delay */period, /* next delays */period, TimeUnit.MILLISECONDS);
	}
}
