/*
 * Polls component status in parallel. Each poll submits one task per component to a thread pool,
 * and only then waits on the tasks one after another, each with a configured time limit. A
 * per-component lock lets at most one SPI call per component run at a time across polls, so a hung
 * call causes warnings in later polls rather than piled-up threads. The waiting side maps outcomes
 * onto the shared status map: a task that throws gives ERROR and a task that runs past the limit
 * gives FAILED. The pool lives from startInfrastructure until stopInfrastructure shuts it down.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class FastStatusPollingStrategy extends BaseStatusPollingStrategy
{
	/**
	 * Keeps the component ID and its SPIs together with the submitted task's future, so the
	 * waiting phase can log and set the status for the right component.
	 */
	private static final class ParamFutureTuple
	{
		String runtimeComponentId = null;
		Collection<RuntimeMonitor> spis = null;
		Future<?> future = null;

		ParamFutureTuple(final String runtimeComponentId, final Collection<RuntimeMonitor> spis, final Future<?> future)
		{
			this.runtimeComponentId = runtimeComponentId;
			this.spis = spis;
			this.future = future;
		}
	}

	private static final Logger logger = LoggerFactory.getSlf4jLogger(FastStatusPollingStrategy.class);

	/**
	 * Created in startInfrastructure and created again there if a previous instance was shut down,
	 * so the strategy can be stopped and started again.
	 */
	private ThreadPoolExecutor spiCallExecutor = null;
	/**
	 * Locks are created on first use and never removed, so each component ID keeps the same lock
	 * across every poll.
	 */
	private Map<String, Lock> componentLockMap = new ConcurrentHashMap<>();

	public FastStatusPollingStrategy(final AtomicReference<InventoryExService> inventoryServiceRef,
			final ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis, final ComponentStatusMap statuses,
			final Map<String, String> configurationProperties)
	{
		super(inventoryServiceRef, runtimeMonitorSpis, statuses, configurationProperties);
	}

	@Override
	protected void startInfrastructure()
	{
		if (null == this.spiCallExecutor || this.spiCallExecutor.isShutdown()) {
			this.spiCallExecutor = new ThreadPoolExecutor(StatusPollingStrategyConfiguration.getCorePoolSize(this.configurationProperties),
					StatusPollingStrategyConfiguration.getMaxPoolSize(this.configurationProperties),
					StatusPollingStrategyConfiguration.getKeepAlive(this.configurationProperties), TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
		}

		logger.trace("Start infrastructured completed.");
	}

	@Override
	protected void stopInfrastructure()
	{
		if (null != this.spiCallExecutor) {
			this.spiCallExecutor.shutdown();
		}
	}

	@Override
	protected void poll()
	{
		logger.trace("Poll started.");

		try {
			final Map<String, Collection<RuntimeMonitor>> runtimeComponentSpiMap = mapRuntimeComponentsToSpis();

			// All tasks are submitted before any wait starts, so SPI calls for different
			// components run at the same time instead of waiting for each other.
			final List<ParamFutureTuple> tasks = runtimeComponentSpiMap.entrySet().stream().map(this::submitAndReturnTuple)
					.collect(Collectors.toList());

			for (final ParamFutureTuple task : tasks) {
				// waitSpiCallReturn sets the interrupt flag again when its wait is interrupted, so
				// the loop leaves at the next task; tasks already submitted are not cancelled.
				if (Thread.currentThread().isInterrupted()) {
					logger.info("Fast polling was interrupted cleanly.");
					return;
				}

				waitSpiCallReturn(task);
			}

			logger.trace("Poll completed.");
		} catch (final PlatformManagerException e) {
			logger.error("Cannot obtain runtime components! Status polling cannot continue!", e);
		}
	}

	private ParamFutureTuple submitAndReturnTuple(final Map.Entry<String, Collection<RuntimeMonitor>> e)
	{
		final String runtimeComponentId = e.getKey();
		final Collection<RuntimeMonitor> spis = e.getValue();

		final Future<?> future = this.spiCallExecutor.submit(() -> {
			final Lock lock = this.componentLockMap.computeIfAbsent(runtimeComponentId, k -> new ReentrantLock());

			// tryLock does not block: if the previous poll's call for this component is still
			// running, for example after a timeout, this task only logs a warning and leaves the
			// status unchanged.
			if (lock.tryLock()) {
				try {
					callSpis(runtimeComponentId, spis);
				} finally {
					lock.unlock();
				}
			} else {
				logger.warn(
						"SPI call still executing for {}! Status cannot be updated! If this message persists the SPI call may never return.",
						runtimeComponentId);
			}
		});

		logger.trace("SPI call submitted {} {}", runtimeComponentId, spis);

		return new ParamFutureTuple(runtimeComponentId, spis, future);
	}

	private void waitSpiCallReturn(final ParamFutureTuple tuple)
	{
		// The limit applies to each wait separately and the waits happen one after another. For
		// example, with a 5000 ms limit and three hung tasks, one poll can block for about 15000
		// ms, while tasks that have already finished return at once.
		final long maxSpiExecutionTime = StatusPollingStrategyConfiguration.getMaxSpiExecutionTime(this.configurationProperties);
		final TimeUnit defaultTimeUnit = TimeUnit.MILLISECONDS;
		final String defaultTimeUnitDisplayValue = defaultTimeUnit.toString().toLowerCase(Locale.US);

		try {
			logger.trace("Wait {} {} for SPI call future task {} {}", Long.valueOf(maxSpiExecutionTime), defaultTimeUnitDisplayValue,
					tuple.runtimeComponentId, tuple.spis);

			long start = System.currentTimeMillis();

			tuple.future.get(maxSpiExecutionTime, defaultTimeUnit);

			long elapsed = System.currentTimeMillis() - start;

			logger.trace("Completed for {} {} SPI call future task {} {}", Long.valueOf(elapsed), defaultTimeUnitDisplayValue, tuple.runtimeComponentId,
					tuple.spis);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag that the exception cleared, so the check at the top of
			// poll's loop can see it.
			Thread.currentThread().interrupt();

			logger.info("Waiting for SPI call to return was interrupted after the allowed execution time of {} {}. {} {}",
					Long.valueOf(maxSpiExecutionTime), defaultTimeUnitDisplayValue, tuple.runtimeComponentId, tuple.spis);

			logger.debug("Stacktrace:", e);
		} catch (final ExecutionException e) {
			logger.error("SPI call threw an exception. {} {}", tuple.runtimeComponentId, tuple.spis, e);

			// Unchecked exceptions from callSpis reach this point wrapped in ExecutionException,
			// because callSpis only catches IOException and PlatformManagerException.
			this.statuses.put(tuple.runtimeComponentId, RuntimeStatus.ERROR);
		} catch (final TimeoutException e) {
			logger.error("Waiting for SPI call to return timed out. {} {}", tuple.runtimeComponentId, tuple.spis, e);

			// The timed-out task is not cancelled; if its SPI call returns later, the finally
			// block in callSpis replaces FAILED with whatever status it ends with.
			this.statuses.put(tuple.runtimeComponentId, RuntimeStatus.FAILED);
		}
	}
}
