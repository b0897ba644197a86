package com.zallador.platform.lar.instance.factory;

import java.util.Properties;

/**
 * Creates and removes named service instances (registries, repositories, binary repositories)
 * from DS component factories and keeps their configuration.
 */
public interface ServiceInstanceFactory {

    /**
     * @return the configuration key under which the instance bound to a reference is passed, e.g.
     *         "repository" gives "repository.instance"
     */
    static String toInstanceKey(String reference) {
        return reference + ".instance";
    }

    /**
     * @return the DS target key of a reference, e.g. "repository" gives "repository.target"
     */
    static String toTargetKey(String reference) {
        return reference + ".target";
    }

    /**
     * @return the value of a target filter of the form "(key=value)", e.g. "(name=main)" gives
     *         "main"
     */
    static String fromTargetValue(String targetValue) {
        String value = targetValue.trim();
        if (value.startsWith("(") && value.endsWith(")")) {
            value = value.substring(1, value.length() - 1);
        }
        return value.substring(value.indexOf('=') + 1);
    }

    /**
     * Creates an instance of the given type from the component factory named componentName.
     */
    <T> T createInstance(Class<T> componentType, String componentName, Properties conf)
            throws ServiceInstanceFactoryException;

    /**
     * Removes the named instance and its configuration.
     *
     * @return false if no lifecycle manager of the instance was found
     */
    boolean removeInstance(Class<?> componentType, String instanceName, String componentLifecycleManagerFilter)
            throws ServiceInstanceFactoryException;
}
