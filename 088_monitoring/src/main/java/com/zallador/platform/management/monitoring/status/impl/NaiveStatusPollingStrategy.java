/*
 * Polls status in sequence on the poller's own thread, calling each component's SPI in turn, so
 * one slow SPI delays every component after it in the same poll. With no thread pool, the
 * infrastructure hooks only log.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

public class NaiveStatusPollingStrategy extends BaseStatusPollingStrategy
{
	private static final Logger logger = LoggerFactory.getSlf4jLogger(NaiveStatusPollingStrategy.class);

	public NaiveStatusPollingStrategy(final AtomicReference<InventoryExService> inventoryServiceRef,
			final ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis, final ComponentStatusMap statuses,
			final Map<String, String> configurationProperties)
	{
		super(inventoryServiceRef, runtimeMonitorSpis, statuses, configurationProperties);
	}

	@Override
	public void startInfrastructure()
	{
		logger.debug("Starting naive polling.");
	}

	@Override
	public void stopInfrastructure()
	{
		logger.debug("Stopping naive polling");
	}

	@Override
	protected void poll()
	{
		try {
			final Map<String, Collection<RuntimeMonitor>> runtimeComponentSpiMap = mapRuntimeComponentsToSpis();

			for (final Map.Entry<String, Collection<RuntimeMonitor>> e : runtimeComponentSpiMap.entrySet()) {
				// The flag is checked only between components, so an interrupt stops the poll
				// after the current SPI call returns, not during it.
				if (Thread.currentThread().isInterrupted()) {
					logger.info("Naive polling was interrupted cleanly.");
					return;
				}

				final String runtimeComponentId = e.getKey();
				final Collection<RuntimeMonitor> serviceComponents = e.getValue();
				try {
					callSpis(runtimeComponentId, serviceComponents);
				} catch (final RuntimeException ex) {
					logger.error("Status polling failed for {} {}", runtimeComponentId, serviceComponents, ex);
				}
			}
		} catch (final PlatformManagerException e) {
			logger.error("Cannot obtain runtime components! Status polling cannot continue!", e);
		}
	}
}
