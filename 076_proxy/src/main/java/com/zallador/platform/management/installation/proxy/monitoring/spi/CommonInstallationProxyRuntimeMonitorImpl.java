package com.zallador.platform.management.installation.proxy.monitoring.spi;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;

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
