/*
 * Supplies one OSGi service object to Jersey: the first get fetches it from ServiceObjects, has
 * the injection manager inject it, then caches it for later calls, and dispose hands an instance
 * back through ungetService.
 */
package com.zallador.platform.jaxrs.internal;

import org.glassfish.jersey.internal.inject.DisposableSupplier;
import org.glassfish.jersey.internal.inject.InjectionManager;
import org.osgi.framework.ServiceObjects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingletonServiceFactory<T> implements DisposableSupplier<T>, InjectionManagerAware {

    private static final Logger LOG = LoggerFactory.getLogger(SingletonServiceFactory.class);
    private final ServiceObjects<T> service;
    private final String serviceDescr;
    /**
     * Set by initialize, which must run before the first get, because get calls inject on it.
     */
    private InjectionManager locator;

    private T instance;

    public SingletonServiceFactory(ServiceObjects<T> service) {
        this.service = service;
        this.serviceDescr = service.getServiceReference().toString();
    }

    @Override
    public void initialize(InjectionManager injectionManager) {
        this.locator = injectionManager;
    }

    @Override
    public T get() {
        if (instance == null) {
            instance = service.getService();
            locator.inject(instance);
        }
        LOG.debug("Providing: instasnce: {}, service: {}", instance, serviceDescr);
        return instance;
    }

    @Override
    public void dispose(T instance) {
        LOG.debug("Disposing: instance: {}, service: {}", instance, serviceDescr);
        // A null instance is skipped rather than passed to ungetService.
        if (instance != null) {
            service.ungetService(instance);
        }
    }
}
