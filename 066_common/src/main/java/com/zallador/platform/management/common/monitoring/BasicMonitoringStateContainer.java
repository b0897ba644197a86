package com.zallador.platform.management.common.monitoring;

import java.util.Collection;

/**
 * Container passing basic monitoring state data for several runtime components in a common form.
 */
public interface BasicMonitoringStateContainer
{
    /**
     * Returns the {@link Collection} of {@link BasicMonitoringState} objects
     * @return
     *          {@link Collection} of {@link BasicMonitoringState}
     */
    Collection<? extends BasicMonitoringState> getBasicMonitoringStates();
}
