package com.zallador.platform.management.common.exceptions;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

/**
 * Exception thrown when at least one configuration operation (save, activate, deactivate, delete) fails.
 * This serves two use cases:
 * - An operation failed for a specific configuration instance.
 * - A combination of actions failed, e.g. a deactivate+delete operation on a specified configuration instance, with only the latter failing.
 */
public class ConfigurationPartialFailureException extends ConfigurationException {
    private static final long serialVersionUID = -6745460831110676614L;

    /**
     * Transient, so these are null after deserialization; all three getters may return null.
     */
    private final transient RuntimeComponent runtimeComponent;
    private final transient ConfigurationType configurationType;
    private final transient ConfigurationInstance configurationInstance;

    public ConfigurationPartialFailureException(RuntimeComponent runtimeComponent,
                                                ConfigurationType configurationType,
                                                ConfigurationInstance configurationInstance,
                                                Throwable cause) {
        super(cause);
        this.runtimeComponent = runtimeComponent;
        this.configurationType = configurationType;
        this.configurationInstance = configurationInstance;
    }

    public ConfigurationPartialFailureException(RuntimeComponent runtimeComponent,
                                                ConfigurationType configurationType,
                                                ConfigurationInstance configurationInstance) {
        // Delegates with a null cause, so only the instance details are recorded.
        this(runtimeComponent, configurationType, configurationInstance, null);
    }

    /**
     * No instance details are known here; all three getters return null.
     */
    public ConfigurationPartialFailureException(Throwable cause) {
        this(null, null, null, cause);
    }

    public RuntimeComponent getRuntimeComponent() {
        return this.runtimeComponent;
    }

    public ConfigurationType getConfigurationType() {
        return this.configurationType;
    }

    public ConfigurationInstance getConfigurationInstance() {
        return this.configurationInstance;
    }
}
