package com.zallador.platform.management.core.cfg;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Registry which loads service configurations for components.
 *
 */
public interface ConfigurationManagerSpiRegistry {

    /**
     * Load a service configuration for a particular service and component.
     *
     * @param componentId Service component
     * @param serviceId   Service id
     * @param type        Type of the carrier object
     * @param predicate   A surrogate for optional unmarshalling and validation of the carrier object.
     * @param mapper      The mapping from type to the return type
     * @param <T>         The type of a carrier object
     * @param <R>         The type of the return type
     * @return the mapped return object.
     */
    <T, R> R load(String componentId, String serviceId, Class<T> type, Predicate<T> predicate, Function<T, R> mapper);

}
