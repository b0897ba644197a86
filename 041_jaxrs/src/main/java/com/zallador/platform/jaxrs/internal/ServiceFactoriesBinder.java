/*
 * Binds each whiteboard resource class to a supplier over its OSGi service, then hands the running
 * container's injection manager to those suppliers. Jersey calls configure while building its
 * bindings and calls onStartup once the container is up. The suppliers therefore exist before they
 * receive the manager and can serve requests.
 */
package com.zallador.platform.jaxrs.internal;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.inject.Singleton;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.internal.inject.InjectionManager;
import org.glassfish.jersey.server.spi.Container;
import org.glassfish.jersey.server.spi.ContainerLifecycleListener;
import org.osgi.framework.ServiceObjects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A delegate binder for Jersey. It encapsulates underlying OSGi {@link ServiceObjects}
 * object. It is responsible for acquiring and disposing service instances.
 *
 * Makes {@link Singleton}-scope services available to JAX-RS applications.
 *
 */
public class ServiceFactoriesBinder extends AbstractBinder implements ContainerLifecycleListener {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceFactoriesBinder.class);

    /**
     * Maps resource class to service, as built by JaxrsContainerImpl for one configuration.
     */
    private final Map<Class<?>, ServiceObjects<Object>> services;
    /**
     * Filled by configure and read by onStartup, so startup sees only the factories this binder
     * created.
     */
    private final List<InjectionManagerAware> factories = new ArrayList<>();

    public ServiceFactoriesBinder(Map<Class<?>, ServiceObjects<Object>> services) {
        this.services = services;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void configure() {
        LOG.debug("configure()");

        for (Map.Entry<Class<?>, ServiceObjects<Object>> e : services.entrySet()) {
            Class<?> component = e.getKey();
            ServiceObjects<Object> compomentService = e.getValue();
            Class<? extends Annotation> compomentScope = ServiceUtils
                    .resolveServiceScope(compomentService.getServiceReference());

            // resolveServiceScope maps prototype-scoped services to request scope and all other
            // services to Singleton. Singleton bindings use the singleton factory, while
            // request-scoped ones use PrototypeServiceFactory, which fetches a service instance on
            // each get.
            Object factory = (compomentScope == Singleton.class)
                    ? new SingletonServiceFactory<>(compomentService)
                    : new PrototypeServiceFactory<>(compomentService);

            // The raw cast covers the generic factory types. Binding to the component class makes
            // Jersey resolve that resource class through this supplier, in the scope chosen above.
            bindFactory((Supplier) factory).to(component).in(compomentScope);
            factories.add((InjectionManagerAware) factory);
        }
    }

    @Override
    public void onStartup(Container container) {
        InjectionManager injector = container.getApplicationHandler().getInjectionManager();

        // Every factory gets the same manager, and each needs it before its first get.
        factories.stream().forEach(f -> f.initialize(injector));
    }

    @Override
    public void onReload(Container container) {
    }

    @Override
    public void onShutdown(Container container) {
    }

}
