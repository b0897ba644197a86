package com.zallador.platform.management.spm.monitoring.impl;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import org.osgi.service.component.annotations.Component;

/**
 * <p>
 * Implementation of the runtime monitor SPI.
 * </p>
 * 
 */
@Component(service = RuntimeMonitor.class, property = "runtimeComponentId=OSGI-SPM")
public class RuntimeMonitorImpl implements RuntimeMonitor
{
    /**
     * {@inheritDoc}
     * <p>
     * This implementation just returns {@link RuntimeStatus#ONLINE} in all
     * paths
     * </p>
     */
    @Override
    public RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent)
    {
        // We don't do any connecting in this method, always assume ONLINE.
        return RuntimeStatus.ONLINE;
    }

}
