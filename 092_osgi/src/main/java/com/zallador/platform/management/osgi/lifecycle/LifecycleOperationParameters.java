package com.zallador.platform.management.osgi.lifecycle;

import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configuration;

/**
 * Parameters to be passed to a lifecycle operation
 * 
 */
public class LifecycleOperationParameters {

    /** Reference to the configuration instance serving as meta data for the operations */
    private Configuration configRef;

    /** The reference of the runtime component on which the lifecycle operations will be performed */
    private RuntimeComponentEx runtimeComponent;

    /** The argument that will be passed to the operation */
    private String arguments;


    /**
     * Debug port, nullable
     */
    private Port debugPort;

    public LifecycleOperationParameters(Configuration configRef, String arguments, RuntimeComponentEx runtimeComponent) {
        // Leaves the debug port null, as when no diagnostic port is configured.
        this(configRef, arguments, runtimeComponent, null);
    }

    public LifecycleOperationParameters(Configuration configRef, String arguments, RuntimeComponentEx runtimeComponent,
            Port debugPort) {
        this.configRef = configRef;
        this.arguments = arguments;
        this.runtimeComponent = runtimeComponent;
        // May be null when no diagnostic port exists or the lookup failed; actions must handle
        // both.
        this.debugPort = debugPort;
    }

    public Configuration getConfigRef() {
        return configRef;
    }

    public RuntimeComponentEx getRuntimeComponent() {
        return runtimeComponent;
    }

    public String getArguments() {
        // LifecycleOperationImpl always passes null here.
        return arguments;
    }

    public Port getDebugPort() {
        return this.debugPort;
    }

}
