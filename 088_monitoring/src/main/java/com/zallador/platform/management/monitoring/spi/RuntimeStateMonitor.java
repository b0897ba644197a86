/*
 * Contract for collecting a runtime component's KPI state; it declares no checked exceptions.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

public interface RuntimeStateMonitor {

    RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent);

}
