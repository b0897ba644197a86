/*
 * Registers a single DefaultAcdlGenerator under the AcdlGenerator interface while the bundle is
 * active, and unregisters it when the bundle stops.
 */
package com.zallador.platform.app.build.acdl.internal;

import com.zallador.platform.app.build.acdl.AcdlGenerator;
import com.zallador.platform.app.build.acdl.DefaultAcdlGenerator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers {@link DefaultAcdlGenerator} as a OSGi service.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<?> reg;

    @Override
    public void start(BundleContext context) {
        // A null properties argument registers the service without any extra service properties.
        reg = context.registerService(AcdlGenerator.class, new DefaultAcdlGenerator(), null);
    }

    @Override
    public void stop(BundleContext context) {
        // The null check covers stop being called when start never completed a registration.
        if (reg != null) {
            reg.unregister();
        }
    }
}
