package com.zallador.platform.management.common.monitoring;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface for the elements of the RuntimeState, as exposed by the Platform Manager endpoints.
 */
public interface RuntimeState extends Serializable
{
    /**
     * Getter for list of {@link KpiValue}s
     *
     * @return {@link Collection} the KPIs collection
     */
    Collection< ? extends KpiValue> getKpis();
}
