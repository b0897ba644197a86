/*
 * Implements lifecycle operations for installation proxy components by recording a running flag
 * per component id in the shared runtime-status store. Start marks the component running and stop
 * marks it stopped, restart does nothing, and debug starts throw UnsupportedOperationException.
 * The abstract proxy runtime monitor reads the same flags, so a stop here makes that monitor
 * report STOPPED.
 */
package com.zallador.platform.management.installation.proxy.lifecycle.spi;

import com.zallador.platform.management.installation.proxy.lifecycle.ProxyInstallationRuntimeStatus;
import com.zallador.platform.management.installation.proxy.lifecycle.impl.ProxyInstallationRuntimeStatusFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;

import java.util.Optional;

// The lifecycle of installation proxy components: a configuration of this PID names them (runtimeComponentId).
@org.osgi.service.component.annotations.Component(service = LifecycleOperations.class,
    configurationPolicy = org.osgi.service.component.annotations.ConfigurationPolicy.REQUIRE)
public class CommonProxyInstallationLifecycleOperationsImpl implements LifecycleOperations {

    private ProxyInstallationRuntimeStatus proxyInstallationRuntimeStatus;

    private ProxyInstallationRuntimeStatus getProxyInstallationRuntimeStatus() {
        // Optional.orElse evaluates its argument eagerly, so the factory builds a new object on
        // every call even when the field is set; the field keeps the first one, and because all
        // instances share one static map the extra objects change no state.
        this.proxyInstallationRuntimeStatus = Optional.ofNullable(this.proxyInstallationRuntimeStatus)
            .orElse(ProxyInstallationRuntimeStatusFactory.createProxyInstallationRuntimeStatus());
        return this.proxyInstallationRuntimeStatus;
    }

    @Override
    public void restart(RuntimeComponentEx runtimeComponent, String noLongerUsedParameters) {
        /* Not implemented. */
    }

    @Override
    public void start(RuntimeComponentEx runtimeComponent, String noLongerUsedParameters) {
        // The component id is the map key, so stop must be called with the same id to undo this.
        getProxyInstallationRuntimeStatus().setRunningState(runtimeComponent.getId(), true);
    }

    @Override
    public void startInDebugMode(RuntimeComponentEx runtimeComponent, String debugMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(RuntimeComponentEx runtimeComponent, String noLongerUsedParameters) {
        getProxyInstallationRuntimeStatus().setRunningState(runtimeComponent.getId(), false);
    }

}
