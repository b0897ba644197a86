/*
 * Base OSGi service factory for Disposable services: subclasses build the per-bundle instance in
 * getService, and when the framework ungets the service for a bundle, that bundle's instance is
 * disposed.
 */
package com.zallador.platform.util.factories;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public abstract class AbstractServiceFactory<T extends Disposable> implements ServiceFactory<T>
{
    @Override
    public abstract T getService(Bundle bundle, ServiceRegistration<T> registration);

    // ---- ServiceFactory methods ---------------------------------------------

    /**
     * Dispose non "reference" bundle service
     */
    @Override
    public void ungetService(Bundle bundle, ServiceRegistration<T> ref, T service)
    {
        service.dispose();
    }
}
