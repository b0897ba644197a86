package com.zallador.platform.executor;

/**
 * Define executor component constants that can be used during service discovery
 * and properties association.
 *
 */
public interface ExecutorConstants {

    /**
     * Component identifier property. This property should be used if the component provider
     * wants to uniquely identify a specific component instance. This id is
     * expected to be used within the component code base and should be unique throughout the
     * system otherwise the corresponding component instance usage is not defined.
     */
    String EXECUTOR_NAME = "executor.name";

    /**
     * Prefix of the configuration properties that can be passed to the executor.
     */
    String EXECUTOR_ARG = "executor.";
}
