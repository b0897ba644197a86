/*
 * Supplies Jersey with instances of one OSGi service. Each get obtains an instance through
 * ServiceObjects and lets Jersey inject its fields, and dispose hands it back to the registry.
 * initialize must run before any get, because get uses the injection manager it stores.
 */
package com.zallador.platform.jaxrs.internal;

import org.glassfish.jersey.internal.inject.DisposableSupplier;
import org.glassfish.jersey.internal.inject.InjectionManager;
import org.osgi.framework.ServiceObjects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A delegate binder for Jersey. It encapsulates underlying OSGi {@link ServiceObjects}
 * object. It is responsible for acquiring and disposing service instances.
 *
 */
public class PrototypeServiceFactory<T> implements DisposableSupplier<T>, InjectionManagerAware {

    private static final Logger LOG = LoggerFactory.getLogger(PrototypeServiceFactory.class);

    private final ServiceObjects<T> service;
    private final String serviceDescr;
    /**
     * Null until initialize runs; ServiceFactoriesBinder sets it when the container starts up.
     */
    private InjectionManager injector;

    public PrototypeServiceFactory(ServiceObjects<T> service) {
        this.service = service;
        this.serviceDescr = service.getServiceReference().toString();
    }

    @Override
    public void initialize(InjectionManager injector) {
        this.injector = injector;
    }

    @Override
    public T get() {
        T instance = service.getService();
        LOG.debug("Providing: instasnce: {}, service: {}", instance, serviceDescr);

        injector.inject(instance);

        return instance;
    }

    @Override
    public void dispose(T instance) {
        LOG.debug("Disposing: instance: {}, service: {}", instance, serviceDescr);
        // Each get must be paired with one dispose; otherwise the registry keeps the instance
        // counted as in use.
        service.ungetService(instance);
    }
}
