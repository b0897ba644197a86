/*
 * Abstract base for status pollers that asks the inventory for every runtime component, looks up
 * the RuntimeMonitor SPIs registered for each one, and writes the status reported by an SPI into
 * the shared ComponentStatusMap. A subclass's poll first calls mapRuntimeComponentsToSpis to build
 * the component-to-SPI map, then passes each entry to callSpis, either in sequence or on worker
 * threads. The inventory service is read from an atomic reference on each call, so polling keeps
 * going, with only logged errors, while that service is absent.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.PluginStateException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.polling.AbstractPoller;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

public abstract class BaseStatusPollingStrategy extends AbstractPoller
{
	private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseStatusPollingStrategy.class);

	/**
	 * Holds the inventory service, which can be unset at any moment; it is read again in each
	 * method instead of being cached.
	 */
	private final AtomicReference<InventoryExService> inventoryServiceRef;
	private final ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis;

	/**
	 * Package-private so that subclasses can store their own outcomes, such as ERROR or FAILED,
	 * next to the statuses that callSpis writes.
	 */
	final ComponentStatusMap statuses;

	public BaseStatusPollingStrategy(final AtomicReference<InventoryExService> inventoryServiceRef,
			final ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis, final ComponentStatusMap statuses,
			final Map<String, String> configurationProperties)
	{
		super(configurationProperties);

		this.inventoryServiceRef = inventoryServiceRef;
		this.runtimeMonitorSpis = runtimeMonitorSpis;
		this.statuses = statuses;
	}

	/**
	 * Find {@link RuntimeMonitor} SPIs for all runtime components.
	 *
	 * @return The {@link Map} of {@link RuntimeComponent}s and their corresponding {@link RuntimeMonitor} SPIs.
	 * @throws PlatformManagerException
	 *             If the runtime components cannot be obtained.
	 */
	Map<String, Collection<RuntimeMonitor>> mapRuntimeComponentsToSpis() throws PlatformManagerException
	{
		final InventoryExService inventoryExService = this.inventoryServiceRef.get();

		// With no inventory service this returns an empty map, so a subclass's poll loop runs zero
		// iterations and no status is changed.
		if (null == inventoryExService) {
			logger.error("Inventory service not available! Status polling cannot continue!");
			return Collections.emptyMap();
		}

		final Collection<RuntimeComponent> runtimeComponents = inventoryExService.getRuntimeComponents();
		final Map<String, Collection<RuntimeMonitor>> runtimeComponentSpiMap = new HashMap<>(runtimeComponents.size());

		for (final RuntimeComponent runtimeComponent : runtimeComponents) {
			final String runtimeComponentId = runtimeComponent.getId();
			// SPIs are matched by the "runtimeComponentId" service property; whatever findServices
			// returns is stored as is, and callSpis checks it for emptiness.
			final Map<String, String> filter = Collections.singletonMap("runtimeComponentId", runtimeComponentId);
			final Collection<RuntimeMonitor> spis = this.runtimeMonitorSpis.findServices(filter);

			runtimeComponentSpiMap.put(runtimeComponentId, spis);
		}

		return runtimeComponentSpiMap;
	}

	/**
	 * Call runtime monitor SPIs to get and set the status of a runtime component.
	 *
	 * @param runtimeComponentId
	 *            The ID of the runtime component to get and set the status.
	 * @param spis
	 *            The {@link Collection} of SPIs that were registered for the runtime component.
	 */
	void callSpis(final String runtimeComponentId, final Collection<RuntimeMonitor> spis)
	{
		// A component with no SPI returns here before the status is touched, so it keeps its
		// earlier status, or reads as UNKNOWN if it never had one.
		if (spis.isEmpty()) {
			logger.trace(PluginStateException.Error.PLUGIN_IMPL_NOT_AVAILABLE.getErrorCode(), runtimeComponentId,
					PluginStateException.class);
			return;
		}

		final InventoryExService inventoryExService = this.inventoryServiceRef.get();

		if (null == inventoryExService) {
			logger.error("Inventory service not available! Status polling cannot continue for {}!", runtimeComponentId);
			return;
		}

		final RuntimeComponentEx runtimeComponent;

		try {
			// The component is fetched again by ID because the SPI takes the extended
			// RuntimeComponentEx, not the plain RuntimeComponent from the listing.
			runtimeComponent = inventoryExService.getRuntimeComponent(runtimeComponentId);
		} catch (final PlatformManagerException e) {
			logger.error("Cannot find {}! Status polling cannot continue for this component!", runtimeComponentId, e);
			return;
		}

		// Only the first SPI in the collection's iteration order is called; any further SPIs
		// registered for the same component are not called.
		final RuntimeMonitor spi = spis.iterator().next(); // NOPMD: Using an iterator here is fine.
		// Starts as ERROR so that every path through the try block that does not assign a new
		// value stores ERROR.
		RuntimeStatus status = RuntimeStatus.ERROR;

		logger.trace("{}.getRuntimeStatus({}) called, waiting to return...", spi, runtimeComponentId);

		final long start = System.currentTimeMillis();
		try {
			status = spi.getRuntimeStatus(runtimeComponent);
			logReturnTime(spi, runtimeComponentId, System.currentTimeMillis() - start);
		} catch (IOException | PlatformManagerException e) {
			logReturnTime(spi, runtimeComponentId, System.currentTimeMillis() - start);

			logger.debug("{} failed!", spi);
			logger.error("Cannot determine runtime status for {}", runtimeComponentId, e);

			return;
		} finally {
			// The finally block also runs after the return in the catch block and when an
			// unchecked exception leaves getRuntimeStatus, so in both cases ERROR is stored; only
			// a normal return stores the SPI's status.
			this.statuses.put(runtimeComponentId, status);
		}
	}

	/**
	 * Only the log level depends on the duration: for example, with a limit of 5000 ms a call
	 * taking 6200 ms is logged at debug and one taking 300 ms at trace.
	 */
	private void logReturnTime(final RuntimeMonitor spi, final String runtimeComponentId, final long duration)
	{
		if (duration > StatusPollingStrategyConfiguration.DEFAULT_MAX_SPI_EXECUTION_TIME) {
			logger.debug("{}.getRuntimeStatus({}) returned in {} millis exceeding the acceptable execution time {}!",
					spi, runtimeComponentId, Long.valueOf(duration), Long.valueOf(StatusPollingStrategyConfiguration.DEFAULT_MAX_SPI_EXECUTION_TIME));
		} else {
			logger.trace("{}.getRuntimeStatus({}) returned in {} millis.", spi, runtimeComponentId, Long.valueOf(duration));
		}
	}
}
