/*
 * Selects and builds the status poller named by the configuration, giving it this component's
 * shared inventory service reference and its registry of runtime monitors. The poller receives the
 * AtomicReference and the registry objects themselves, so later binds, unbinds, additions and
 * removals are seen by pollers already created. Runtime monitors are registered only when their
 * service properties carry a runtimeComponentId, which is also the registry key.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.polling.AbstractPoller;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

@Component(service = StatusPollingStrategyFactory.class)
public class StatusPollingStrategyFactoryImpl implements StatusPollingStrategyFactory {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(StatusPollingStrategyFactoryImpl.class);

    /**
     * Held in an AtomicReference so the bind and unbind callbacks can swap the service while
     * pollers holding this same reference read it.
     */
    private AtomicReference<InventoryExService> inventoryServiceRef = new AtomicReference<InventoryExService>();

    /**
     * The registry for the {@link RuntimeMonitor} Service, keyed by its runtime component id.
     */
    private ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis = (new ServiceRegistryImpl<RuntimeMonitor>(
            new SimpleKeyProvider("runtimeComponentId")));


    @Override
    public AbstractPoller create(ComponentStatusMap statuses, Map<String, String> configurationProperties) {

        // A missing strategy key yields "fast"; matching ignores case, so "Simple" or "FAST" also
        // select a strategy.
        String strategy = configurationProperties.getOrDefault(StatusPollingStrategyConfiguration.CFG_PROP_POLL_STRATEGY,
                StatusPollingStrategyConfiguration.POLL_STRATEGY_FAST);
        if (StatusPollingStrategyConfiguration.POLL_STRATEGY_FAST.equalsIgnoreCase(strategy)) {
            return new FastStatusPollingStrategy(inventoryServiceRef, runtimeMonitorSpis, statuses, configurationProperties);
        } else if (StatusPollingStrategyConfiguration.POLL_STRATEGY_NAIVE.equalsIgnoreCase(strategy)) {
            return new NaiveStatusPollingStrategy(inventoryServiceRef, runtimeMonitorSpis, statuses, configurationProperties);
        } else {
            // Any other value, for example "slow", falls back to the fast strategy; the warning
            // does not include the rejected value.
            logger.warn("This polling strategy is invalid. Falling back to fast polling");
            return new FastStatusPollingStrategy(inventoryServiceRef, runtimeMonitorSpis, statuses, configurationProperties);
        }
    }

    @Reference
    public void bindInventoryExService(InventoryExService inventoryService) {
        inventoryServiceRef.set(inventoryService);
    }

    public void unbindInventoryExService(InventoryExService inventoryService) {
        // compareAndSet clears the reference only if the departing service is still the current
        // one, so an unbind that arrives after a replacement was bound leaves the newer service in
        // place.
        inventoryServiceRef.compareAndSet(inventoryService, null);
    }

    /**
     * Add {@link RuntimeMonitor} Service to the internal registry, if it has a runtime component id property.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addRuntimeMonitorSpi(RuntimeMonitor spi, Map<String, String> properties) {
        // The registry keys entries on runtimeComponentId, so monitors without it are skipped and
        // only logged; the properties are copied into a new HashMap before being stored.
        if (null != properties.get("runtimeComponentId")) {
            runtimeMonitorSpis.add(spi, new HashMap<String, String>(properties));
        } else {
            logger.debug("Attempt to add Monitoring SPI {} for product {} without {} property",
                    spi, properties.get("productId"),
                    "runtimeComponentId");
        }
    }

    /**
     * Remove {@link RuntimeMonitor} Service from the internal registry, if it has a runtime component id property.
     */
    public void removeRuntimeMonitorSpi(RuntimeMonitor spi, Map<String, String> properties) {
        // Uses the same runtimeComponentId check as the add path, so a monitor that was skipped on
        // add is also skipped on remove.
        if (null != properties.get("runtimeComponentId")) {
            runtimeMonitorSpis.remove(spi, new HashMap<String, String>(properties));
        } else {
            logger.debug("Attempt to remove Monitoring SPI {} for product {} without {} property",
                    spi, properties.get("productId"),
                    "runtimeComponentId");
        }
    }


}
