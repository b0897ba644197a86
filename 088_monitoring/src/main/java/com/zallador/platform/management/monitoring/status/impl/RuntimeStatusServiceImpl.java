/*
 * Status service that starts a polling strategy when activated and stops it when deactivated. It
 * answers status queries from the bound ComponentStatusMap and passes start and stop notifications
 * on to that map's merge rules. The strategy factory and the status map arrive through reference
 * binding and are held in atomic references; whenever one is missing, queries return UNKNOWN,
 * notifications are dropped, and activation does not start polling. The sleepUntil methods poll
 * the same map at intervals derived from the configured poll period until a condition holds or the
 * timeout in seconds runs out.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusObserverService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.polling.AbstractPoller;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

@Component(service = { RuntimeStatusService.class, RuntimeStatusObserverService.class })
public class RuntimeStatusServiceImpl implements RuntimeStatusService, RuntimeStatusObserverService
{
	/** The log. */
	private static final Logger logger = LoggerFactory.getSlf4jLogger(RuntimeStatusServiceImpl.class);
	// The wait between status checks is the poll period divided by this value, but never less than
	// MIN_SLEEP_TIME milliseconds.
	private static final long POLL_PERIOD_DENOMINATOR = 2;
	private static final long MIN_SLEEP_TIME = 2000;

	private AtomicReference<StatusPollingStrategyFactory> statusPollingStrategyFactoryRef;
	private AtomicReference<AbstractPoller> statusPollingStrategyRef;
	private AtomicReference<ComponentStatusMap> componentStatusMapRef;
	// The same map instance is kept for the service's lifetime: activate and modified fill it,
	// activate passes it to the strategy factory, and sleepUntil reads it.
	private Map<String, String> configurationProperties;

	public RuntimeStatusServiceImpl()
	{
		this.statusPollingStrategyFactoryRef = new AtomicReference<>();
		this.statusPollingStrategyRef = new AtomicReference<>();
		this.componentStatusMapRef = new AtomicReference<>();
		this.configurationProperties = new ConcurrentHashMap<>();
	}

	@Override
	public RuntimeStatus getRuntimeStatus(final String runtimeComponentId)
	{
		final ComponentStatusMap statuses = this.componentStatusMapRef.get();
		if (null != statuses) {
			return statuses.get(runtimeComponentId);
		}

		// Used when no ComponentStatusMap is bound, so callers get a value instead of null.
		return RuntimeStatus.UNKNOWN;
	}

	@Override
	public RuntimeStatus getRuntimeStatus(final RuntimeComponent runtimeComponent)
	{
		return getRuntimeStatus(runtimeComponent.getId());
	}

	@Override
	public RuntimeStatus sleepUntilOnline(final String runtimeComponentId, final long timeout) throws InterruptedException
	{
		return sleepUntil(runtimeComponentId, RuntimeStatus::isOnline, timeout);
	}

	@Override
	public RuntimeStatus sleepUntilStarted(final String runtimeComponentId, final long timeout) throws InterruptedException
	{
		return sleepUntil(runtimeComponentId, RuntimeStatus::isStarted, timeout);
	}

	@Override
	public RuntimeStatus sleepUntil(final String runtimeComponentId, final RuntimeStatus expectedStatus, final long timeout)
			throws InterruptedException
	{
		return sleepUntil(runtimeComponentId, status -> status == expectedStatus, timeout);
	}

	// Checks the status, sleeps, and repeats until the check passes or the summed sleep time
	// reaches the timeout, which is in seconds; then it returns the status read one last time. For
	// example, with a 10000 ms poll period, each sleep is 5000 ms; with a timeout of 12 the sleeps
	// add up to 5000, 10000 and 15000, so the loop stops after three sleeps.
	private RuntimeStatus sleepUntil(final String runtimeComponentId, final Function<RuntimeStatus, Boolean> statusCheckFunc, final long timeout)
			throws InterruptedException
	{
		long totalSleepTime = 0;

		// A do-while loop, so even with a timeout of 0 the status is checked and one sleep happens
		// before the final read.
		do {
			final RuntimeStatus status = getRuntimeStatus(runtimeComponentId);
			if (statusCheckFunc.apply(status)) {
				return status;
			}

			// The poll period is read on every iteration, so a change applied through modified
			// affects the next sleep. A 3000 ms period gives 1500 ms, which is raised to 2000 ms.
			final long halfPollPeriod = StatusPollingStrategyConfiguration.getPollPeriod(this.configurationProperties) / POLL_PERIOD_DENOMINATOR;
			final long sleepTime = Math.max(halfPollPeriod, MIN_SLEEP_TIME);

			Thread.sleep(sleepTime);
			totalSleepTime += sleepTime;
		} while (totalSleepTime < TimeUnit.SECONDS.toMillis(timeout));

		return getRuntimeStatus(runtimeComponentId);
	}

	@Override
	public void notifyStarting(final String runtimeComponentId)
	{
		final ComponentStatusMap statuses = this.componentStatusMapRef.get();
		if (null == statuses) {
			logger.debug("Component status map not available! Attempt to notify starting {}", runtimeComponentId);
			return;
		}

		// Notifications go through merge rules and do not simply overwrite, so a start or stop
		// notice cannot undo an online or stopped status.
		statuses.computeStarting(runtimeComponentId);
	}

	@Override
	public void notifyStopping(final String runtimeComponentId)
	{
		final ComponentStatusMap statuses = this.componentStatusMapRef.get();
		if (null == statuses) {
			logger.debug("Component status map not available! Attempt to notify stopping {}", runtimeComponentId);
			return;
		}

		statuses.computeStopping(runtimeComponentId);
	}

	/**
	 * Called upon activate. Start polling for the state of the runtime components supported by the runtime monitor plug-in
	 * implementations available.
	 *
	 * @param properties
	 *            The configuration properties.
	 */
	@Activate
	public void activate(final Map<String, String> properties)
	{
		logger.info("Activating RuntimeStatusService.");

		// Clearing first ensures that keys from an earlier activation that are missing from the
		// new properties do not remain.
		this.configurationProperties.clear();
		this.configurationProperties.putAll(properties);

		final StatusPollingStrategyFactory statusPollingStrategyFactory = this.statusPollingStrategyFactoryRef.get();
		// Returning here means no poller is stored, so a later deactivate only logs that polling
		// is inactive.
		if (null == statusPollingStrategyFactory) {
			logger.warn("Polling strategy factory not available! Runtime status polling cannot be started!");
			return;
		}

		final ComponentStatusMap statuses = this.componentStatusMapRef.get();
		if (null == statuses) {
			logger.warn("Component status map not available! Runtime status polling cannot be started!");
			return;
		}

		final AbstractPoller statusPollingStrategy = statusPollingStrategyFactory.create(statuses, this.configurationProperties);

		// Polling is started before the poller is published, so deactivate only ever sees a poller
		// that has already been started.
		statusPollingStrategy.startPolling();
		this.statusPollingStrategyRef.set(statusPollingStrategy);

		logger.info("{} started.", statusPollingStrategy.getClass().getSimpleName());
	}

	/**
	 * Called upon modification at reference. Updates the configuration properties.
	 *
	 * @param properties
	 *            The configuration properties.
	 */
	@Modified
	public void modified(final Map<String, String> properties)
	{
		// Merges the new values into the existing map: keys missing from the new properties keep
		// their old values instead of being removed.
		this.configurationProperties.putAll(properties);
		logger.debug("Service modified with properties {}", properties.entrySet());
	}

	/**
	 * Called upon deactivate. Deactivate the services and stop polling for the state of the runtime components.
	 *
	 * @param properties
	 *            The configuration data.
	 */
	@Deactivate
	public void deactivate(final Map<String, String> properties)
	{
		logger.info("Deactivating RuntimeStatusService.");

		final AbstractPoller statusPollingStrategy = this.statusPollingStrategyRef.get();

		if (null != statusPollingStrategy) {
			statusPollingStrategy.stopPolling();
			// compareAndSet clears the reference only if it still holds the poller that was just
			// stopped.
			this.statusPollingStrategyRef.compareAndSet(statusPollingStrategy, null);

			logger.info("{} stopped.", statusPollingStrategy.getClass().getSimpleName());
		} else {
			logger.info("Polling inactive. Nothing to do.");
		}
	}

	/**
	 * Bind {@link StatusPollingStrategyFactory} implementation to this service.
	 *
	 * @param statusPollingStrategyFactory
	 *            The implementation to bind.
	 */
	@Reference
	public void bindStatusPollingStrategyFactory(final StatusPollingStrategyFactory statusPollingStrategyFactory)
	{
		this.statusPollingStrategyFactoryRef.set(statusPollingStrategyFactory);
	}

	/**
	 * Unbind {@link StatusPollingStrategyFactory} implementation from this service.
	 *
	 * @param statusPollingStrategyFactory
	 *            The implementation to unbind. Must be the current one.
	 */
	public void unbindStatusPollingStrategyFactory(final StatusPollingStrategyFactory statusPollingStrategyFactory)
	{
		// compareAndSet means that unbinding an older factory leaves a newer, already bound
		// factory in place.
		this.statusPollingStrategyFactoryRef.compareAndSet(statusPollingStrategyFactory, null);
	}

	/**
	 * Bind {@link ComponentStatusMap} for holding the current runtime status of all runtime components.
	 *
	 * @param componentStatusMap
	 *            The implementation to bind.
	 */
	@Reference
	public void bindComponentStatusMap(final ComponentStatusMap componentStatusMap)
	{
		this.componentStatusMapRef.set(componentStatusMap);
	}

	/**
	 * Unbind {@link ComponentStatusMap} for holding the current runtime status of all runtime components.
	 *
	 * @param componentStatusMap
	 *            The implementation to unbind. Must be the current one.
	 */
	public void unbindComponentStatusMap(final ComponentStatusMap componentStatusMap)
	{
		// As with the factory, only the map that is currently bound is cleared.
		this.componentStatusMapRef.compareAndSet(componentStatusMap, null);
	}
}
