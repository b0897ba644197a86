package com.zallador.platform.management.common.monitoring;

import java.io.Serializable;
import java.util.Date;

/**
 * Interface for the basic monitoring data returned by the common platform manager monitoring interfaces.
 */
public interface BasicMonitoringState extends Serializable
{
    /**
     * Returns the value for runtime component id populated in a concrete implementation of this interface.
     * @return
     *          {@link String} the runtime component id
     */
    String getRuntimeComponentId();

    /**
     * Returns the monitored {@link RuntimeStatus} value for the specific instance.
     *
     * @return
     *        {@link RuntimeStatus}
     */
    RuntimeStatus getRuntimeStatus();

    /**
     * Returns the {@link RuntimeState} for the specific instance.
     *
     * @return
     *        {@link RuntimeState}
     */
    RuntimeState getRuntimeState();

    /**
     * Returns a {@link Date} object which represents the time stamp of the information populated into the bean.
     *
     * @return
     *          time stamp when the bean was populated
     */
    Date getTimeStamp();
}
