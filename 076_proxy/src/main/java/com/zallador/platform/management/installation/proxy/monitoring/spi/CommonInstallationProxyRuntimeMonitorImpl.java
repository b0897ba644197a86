package com.zallador.platform.management.installation.proxy.monitoring.spi;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;

// The status of installation proxy components: a configuration of this PID names them (runtimeComponentId).
@org.osgi.service.component.annotations.Component(service = RuntimeMonitor.class,
    configurationPolicy = org.osgi.service.component.annotations.ConfigurationPolicy.REQUIRE)
public class CommonInstallationProxyRuntimeMonitorImpl implements RuntimeMonitor {

    /**
     * Reports ONLINE for every component and never consults the running-state map that start and
     * stop update.
     */
    @Override
    public RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent) {
        // since this is an installation proxy handler, ONLINE is always the correct state
        return RuntimeStatus.ONLINE;
    }
}
