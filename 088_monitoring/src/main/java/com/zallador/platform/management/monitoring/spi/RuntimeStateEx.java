package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

public interface RuntimeStateEx extends RuntimeState {

    /**
     * Gets the {@link RuntimeComponentEx} owning this runtime state.
     *
     * @return the {@link RuntimeComponentEx} owning this runtime state.
     */
    RuntimeComponentEx getRuntimeComponent();

    /**
     * Callers may pass null, as JmxRuntimeStateMonitor does when a KPI read fails.
     */
    void addKpi(KpiValue kpi);

}
