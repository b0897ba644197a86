/*
 * Contract for reporting a runtime component's status; unlike RuntimeStateMonitor, implementations
 * may throw I/O and platform manager exceptions.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

public interface RuntimeMonitor {

    RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException;

}
