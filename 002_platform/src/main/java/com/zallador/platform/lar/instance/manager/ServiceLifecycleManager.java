package com.zallador.platform.lar.instance.manager;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.ComponentInstance;

/**
 * Owns the component instance created for one configuration of a registry or repository: it
 * creates the instance from its component factory or binds the one handed over by the
 * ServiceInstanceFactory, and disposes it.
 */
public interface ServiceLifecycleManager {

    /**
     * The kinds of components managed.
     */
    enum ComponentType {
        REGISTRY, REPOSITORY, BINARY_REPOSITORY
    }

    /**
     * @return the instance name (the <em>name</em> property of the configuration)
     */
    String getComponentName();

    ComponentType getComponentType();

    /**
     * Takes ownership of a component instance created by the ServiceInstanceFactory.
     */
    void bindInstance(ComponentInstance componentInstance);

    /**
     * Disposes the owned component instance.
     *
     * @throws IllegalStateException if no instance is owned
     */
    void disposeInstance();

    default void activate(ComponentContext ctx, Map<String, Object> props) {
    }

    default void modified(BundleContext ctx, Map<String, Object> props) {
    }

    default void deactivate(int reason) {
    }
}
