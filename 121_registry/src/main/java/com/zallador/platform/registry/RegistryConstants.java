package com.zallador.platform.registry;

import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;

/**
 * Constants related to the registry.
 */
public interface RegistryConstants {

    /**
     * The config property name for specifying the type of a connector.
     */
    String TYPE = "type";

    /**
     * The name of the connector.
     */
    String NAME = "name";

    /**
     * The config property name for specifying the root path of a registry.
     */
    String ROOT = "registry.root";

    /**
     * The config property name for specifying the root path of the namespaces of the registry.
     */
    String NAMESPACES_ROOT = "registry.namespaces.root";

    /**
     * The PID of a registry.
     */
    String PID = "com.zallador.registry.pid";

    /**
     * The factory for instantiating a connector instance.
     */
    String FACTORY_REF = "registry.factory";

    /**
     * The target key of the registry factory reference.
     */
    String FACTORY_TARGET_KEY = ServiceInstanceFactory.toTargetKey(FACTORY_REF);

    /**
     * The reference to the underlying repository.
     */
    String REPOSITORY_REF = "repository";

    /**
     * The reference to the binary repository.
     */
    String BINARY_REPOSITORY_REF = "binary.repository";

    /**
     * The PID of the registry handler.
     */
    String HANDLER_PID = "com.zallador.registry.handler.pid";

    /**
     * Reference to a registry instance.
     */
    String HANDLER_REGISTRY_REF = "registry";

    /**
     * Reference to the jobs that are part of the processing of the registry.
     */
    String HANDLER_JOBS_REF = "jobs";

    /**
     * Key used in MDC to store the id of the working solution.
     */
    String SOLUTION_TRACK_ID_MDC_KEY = "SOLUTION_TRACK_ID";
}
