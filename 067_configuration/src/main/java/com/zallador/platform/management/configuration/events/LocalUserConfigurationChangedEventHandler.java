/*
 * Reacts to events on the common local users topic by looking up the runtime component named in
 * the event's runtimeComponentId property and closing its JMX connector. The component runtime
 * binds and unbinds the inventory and JMX connector services dynamically. They are kept in
 * volatile fields so that the unsynchronized handler reads the latest binding.
 */
package com.zallador.platform.management.configuration.events;

import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.util.LoggerFactory;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Event handler for user configuration changes which closes the JMX connector
 * of the affected runtime component.
 */
@Component(service = EventHandler.class, property = { "event.topics=com/zallador/platform/management/client/configuration/events/COMMON-LOCAL-USERS" })
public class LocalUserConfigurationChangedEventHandler implements EventHandler {

    private volatile JmxConnectorFactoryService jmxConnectorService_;
    private volatile InventoryService inventoryService_;

    private static final Logger logger = LoggerFactory.getSlf4jLogger(LocalUserConfigurationChangedEventHandler.class);

    @Override
    public void handleEvent(Event event) {
        // A missing property yields null. Any exception from the lookup or the close, including
        // one caused by an unbound service field, is caught and logged rather than thrown to the
        // event dispatcher.
        String runtimeComponentId = (String) event.getProperty("runtimeComponentId");

        try {
            RuntimeComponent rc = inventoryService_.getRuntimeComponent(runtimeComponentId);

            jmxConnectorService_.closeJmxConnector(rc);

        } catch (Exception ex) {
            logger.error("[SPMCFGE0182]", ex);
        }

    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
    public synchronized void setInventoryService(InventoryService inventoryService) {
        inventoryService_ = inventoryService;
    }

    public synchronized void unsetInventoryService(InventoryService inventoryService) {
        // The reference is cleared only if it still points to the service being unbound.
        if (inventoryService_ == inventoryService) {
            inventoryService_ = null;
        }
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJmxConnectorFactoryService")
    public synchronized void setJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorService) {
        jmxConnectorService_ = jmxConnectorService;
    }

    // With a dynamic reference, a replacement service may be bound before the old one is unbound,
    // so this guard keeps the newer binding.
    public synchronized void unsetJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorService) {
        if (jmxConnectorService_ == jmxConnectorService) {
            jmxConnectorService_ = null;
        }
    }
}
