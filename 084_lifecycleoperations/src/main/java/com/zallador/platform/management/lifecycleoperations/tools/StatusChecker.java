package com.zallador.platform.management.lifecycleoperations.tools;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;

public class StatusChecker {
	private static final long CHECK_PERIOD_TIMEOUT_DEFAULT_VALUE = TimeUnit.HOURS.toMillis(1);
	private static final int CHECK_PERIOD_DEFAULT_VALUE = 1000;

	/**
	 * Both properties are in milliseconds. They are read on every wait, and the defaults are used
	 * when they are unset or not valid numbers.
	 */
	public static final String CHECK_PERIOD = "com.zallador.platform.management.template.component.online.check.period";
	public static final String CHECK_PERIOD_TIMEOUT = "com.zallador.platform.management.template.component.online.check.period.timeout";

	private final BasicMonitoringService basicMonitoringService;

	private static final Logger operationLogger = LoggerFactory.getSlf4jLogger(StatusChecker.class);
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	public StatusChecker(BasicMonitoringService basicMonitoringService) {
		this.basicMonitoringService = basicMonitoringService;
	}

	/**
	 * Verifies if runtime component is online.
	 * @param runtimeComponentId the name of the runtime component
	 * @return {@code TRUE} if the runtime component is online, {@code FALSE} otherwise
	 */
	public boolean waitForOnline(String runtimeComponentId) {
		return waitForStatus(runtimeComponentId, rs -> rs != null && rs.isOnline());
	}

	/**
	 * Verifies if runtime component is started
	 * @param runtimeComponentId the name of the runtime component
	 * @return {@code TRUE} if the runtime component is started, {@code FALSE} otherwise
	 */
	public boolean waitForStarted(String runtimeComponentId) {
			// A null status counts as not started, so polling continues.
			return waitForStatus(runtimeComponentId, rs -> rs != null && rs.isStarted());
	}

	/**
	 * Waits for given status
	 * @param runtimeComponentId the name of the runtime component
	 * @param expectedStatusPredicate predicate which describes the expected status
	 * @return {@code TRUE} if the runtime component achieved the expected status, {@code FALSE} otherwise
	 */
	private boolean waitForStatus(String runtimeComponentId, Predicate<RuntimeStatus> expectedStatusPredicate) {
		// With capacity one, the first result put is the one taken. A later put blocks its pool
		// thread until the finally block's cancel(true) interrupts it.
		BlockingQueue<Boolean> bq = new ArrayBlockingQueue<>(1);

		// The first poll happens one period after scheduling. With the defaults that is every 1000
		// ms, up to about 3,600 polls within the one-hour timeout.
		ScheduledFuture<?> statusChecker = scheduler.scheduleAtFixedRate(createStatusChecker(runtimeComponentId, bq, expectedStatusPredicate),
				getPeriod(), getPeriod(), TimeUnit.MILLISECONDS);
		// After the timeout this stops polling and puts false. Whichever result reaches the queue
		// first is returned.
		ScheduledFuture<?> canceler = scheduler.schedule(createCancelHandler(statusChecker, bq),
				getComponentTimeout(), TimeUnit.MILLISECONDS);
		try {
			// Blocks until a poll or the canceler supplies a result. If interrupted, the wait
			// reports false.
			return bq.take();
		} catch (InterruptedException e) {
			operationLogger.error("[SPMLCCE0043]", e);
			Thread.currentThread().interrupt();
		} finally {
			statusChecker.cancel(true);
			canceler.cancel(true);

			// Once shut down, the scheduler takes no new tasks, so each instance serves a single
			// wait.
			scheduler.shutdown();
		}
		return false;
	}

	private int getPeriod() {
		return Integer.getInteger(CHECK_PERIOD, CHECK_PERIOD_DEFAULT_VALUE);
	}

	private long getComponentTimeout() {
		return Long.getLong(CHECK_PERIOD_TIMEOUT, CHECK_PERIOD_TIMEOUT_DEFAULT_VALUE);
	}

	private Runnable createCancelHandler(ScheduledFuture<?> statusChecker, BlockingQueue<Boolean> queue) {
		return () -> {
			statusChecker.cancel(true);
			putValue(queue, Boolean.FALSE);
		};
	}

	private Runnable createStatusChecker(String runtimeComponentId, BlockingQueue<Boolean> queue, Predicate<RuntimeStatus> expectedStatusPredicate) {
		return () -> {
			try {
				RuntimeStatus runtimeStatus = basicMonitoringService.getRuntimeStatus(runtimeComponentId);

				if (expectedStatusPredicate.test(runtimeStatus)) {
					putValue(queue, Boolean.TRUE);
				}
			} catch (IOException | PlatformManagerException e) {
				// A failed status query ends the wait with false at once instead of waiting for
				// the next poll.
				operationLogger.error("[SPMLCCE0044]", e);
				putValue(queue, Boolean.FALSE);
			}
		};
	}

	void putValue(BlockingQueue<Boolean> queue, Boolean value) {
		try {
			queue.put(value);
		} catch (InterruptedException e) {
			handleInterruptedException(e);
		}
	}

	void handleInterruptedException(InterruptedException e) {
		operationLogger.trace("[SPMLCCE0045]", e);

		// Restores the interrupt flag so the pool thread still sees the cancellation.
		Thread.currentThread().interrupt();
	}
}
