/*
 * Tracks the Catalina Service in the OSGi registry and, while one is present, publishes its
 * connectors as OSGi services. When the service appears, addingService builds a DynamicConnectors
 * and a StaticConnectors for it and opens both. When it goes away, removedService closes both and
 * drops them. The two fields are shared between these callbacks.
 */
package com.zallador.platform.catalina.setup.internal;

import org.apache.catalina.Service;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle activator that tracks the Catalina service and registers its connectors.
 */
public class Activator implements BundleActivator {

    private ServiceTracker<Service, Service> catalinaTracker;

    private StaticConnectors staticConnectors;
    private DynamicConnectors dynamicConnectors;

    /** {@inheritDoc} */
    @Override
    public void start(final BundleContext bc) throws Exception {
        // track catalina, then register its static connectors and the factory for dynamic ones
        catalinaTracker = new ServiceTracker<Service, Service>(bc, Service.class.getName(), null) {
            @Override
            public Service addingService(final ServiceReference<Service> ref) {
                Service catalina = context.getService(ref);

                // Built first because StaticConnectors takes it to tell connectors created by
                // configuration apart from those Catalina already has.
                dynamicConnectors = new DynamicConnectors(context, catalina);

                staticConnectors = new StaticConnectors(context, catalina, dynamicConnectors);

                // Static connectors are opened before the factories are published, so no
                // configuration has reached the dynamic side yet and its connector map is empty.
                staticConnectors.open();
                dynamicConnectors.open();

                return catalina;
            }

            @Override
            public void removedService(final ServiceReference<Service> ref, final Service service) {
                staticConnectors.close();
                staticConnectors = null;

                dynamicConnectors.close();
                dynamicConnectors = null;
            }
        };
        catalinaTracker.open();
    }

    /** {@inheritDoc} */
    @Override
    public void stop(final BundleContext bc) throws Exception {
        if (catalinaTracker != null) {
            // Closing the tracker calls removedService for the tracked Catalina, which closes both
            // connector sets.
            catalinaTracker.close();
        }
    }
}
