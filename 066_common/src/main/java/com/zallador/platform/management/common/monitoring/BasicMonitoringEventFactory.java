package com.zallador.platform.management.common.monitoring;

import org.osgi.service.event.Event;

/**
 * Factory for monitoring event creation request.
 *
 */
public class BasicMonitoringEventFactory
{
    /**
     * Creates and returns the runtime state change monitoring event
     * @param nodeAlias {@link String}
     * @param runtimeComponentId {@link String}
     * @param prevKpi {@link KpiValue}
     * @param currentKpi {@link KpiValue}
     * @return {@link Event}
     */
    public static Event createRuntimeStateChangeEvent(String nodeAlias, String runtimeComponentId, KpiValue prevKpi, KpiValue currentKpi)
    {
        // The event constructor takes the current time as epoch milliseconds. Use the overload
        // with a timestamp to keep a time measured earlier.
        return new RuntimeStateChangeEvent(nodeAlias, runtimeComponentId, prevKpi, currentKpi);
    }

    /**
     * Creates and returns the runtime state change monitoring event
     * @param nodeAlias {@link String}
     * @param runtimeComponentId {@link String}
     * @param prevKpi {@link KpiValue}
     * @param currentKpi {@link KpiValue}
     * @param timestamp long timestamp value
     * @return {@link Event}
     */
    public static Event createRuntimeStateChangeEvent(String nodeAlias, String runtimeComponentId, KpiValue prevKpi, KpiValue currentKpi, long timestamp)
    {
        // The given timestamp is stored unchanged; no unit check or conversion happens here.
        return new RuntimeStateChangeEvent(nodeAlias, runtimeComponentId, prevKpi, currentKpi, timestamp);
    }

    /**
     * Creates and returns the runtime status change monitoring event
     * @param nodeAlias {@link String}
     * @param runtimeComponentId {@link String}
     * @param prevStatus {@link RuntimeStatus}
     * @param currentStatus {@link RuntimeStatus}
     * @return {@link Event}
     */
    public static Event createRuntimeStatusChangeEvent(String nodeAlias, String runtimeComponentId, RuntimeStatus prevStatus, RuntimeStatus currentStatus)
    {
        // Same pattern as the state events, but for status transitions.
        return new RuntimeStatusChangeEvent(nodeAlias, runtimeComponentId, prevStatus, currentStatus);
    }

    /**
     * Creates and returns the runtime status change monitoring event
     * @param nodeAlias {@link String}
     * @param runtimeComponentId {@link String}
     * @param prevStatus {@link RuntimeStatus}
     * @param currentStatus {@link RuntimeStatus}
     * @param timestamp long timestamp value
     * @return {@link Event}
     */
    public static Event createRuntimeStatusChangeEvent(String nodeAlias, String runtimeComponentId, RuntimeStatus prevStatus, RuntimeStatus currentStatus, long timestamp)
    {
        // The timestamp overload keeps a time chosen by the caller instead of the moment of
        // creation.
        return new RuntimeStatusChangeEvent(nodeAlias, runtimeComponentId, prevStatus, currentStatus, timestamp);
    }

}
