package com.zallador.platform.management.common.monitoring;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.osgi.service.event.Event;

/**
 * An event implementation of a state change for Platform Manager monitored
 * components.
 *
 */
public class RuntimeStateChangeEvent extends Event implements MonitoringEvent
{
    /**
     * Topic where to publish such events
     */
    public final static String EVENT_TOPIC = "com/zallador/plm/spm/monitoring/runtimeStates";

    /**
     * Getters and toString must use the same key strings as createProperties, or they read null.
     */
    protected final static String PREV_KPI_PROP_KEY = "prevKpi";

    protected final static String CURRENT_KPI_PROP_KEY = "currentKpi";

    /**
     * Constructor taking all needed elements; the timestamp is the current UTC time
     *
     * @param nodeAlias
     *            the nodeAlias
     * @param runtimeComponentId
     *            the component id
     * @param prevKpi
     *            the previous KPI value
     * @param currentKpi
     *            the current KPI value
     */
    public RuntimeStateChangeEvent(String nodeAlias, String runtimeComponentId, KpiValue prevKpi, KpiValue currentKpi)
    {
        // getTimeInMillis returns epoch milliseconds, which do not depend on the calendar's zone,
        // so the UTC zone does not shift the value.
        super(EVENT_TOPIC, createProperties(nodeAlias, runtimeComponentId, prevKpi, currentKpi, new GregorianCalendar(TimeZone.getTimeZone("UTC")).getTimeInMillis()));
    }

    /**
     * Constructor taking all needed elements
     *
     * @param nodeAlias
     *            the nodeAlias
     * @param runtimeComponentId
     *            the component id
     * @param prevKpi
     *            the previous KPI value
     * @param currentKpi
     *            the current KPI value
     * @param timestamp
     *            the timestamp
     */
    public RuntimeStateChangeEvent(String nodeAlias, String runtimeComponentId, KpiValue prevKpi, KpiValue currentKpi, long timestamp)
    {
        super(EVENT_TOPIC, createProperties(nodeAlias, runtimeComponentId, prevKpi, currentKpi, timestamp));
    }

    /**
     * Builds the event properties.
     *
     * @param nodeAlias
     * @param runtimeComponentId
     * @param prevKpi
     * @param currentKpi
     * @param timestamp
     * @return the property map
     */
    private static Map<String, Object> createProperties(String nodeAlias, String runtimeComponentId, KpiValue prevKpi, KpiValue currentKpi, long timestamp)
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(NODE_ALIAS_PROP_KEY, nodeAlias);
        // This key is a literal, not a constant. getRuntimeComponentId and toString repeat the
        // same string and must change with it.
        properties.put("runtimeComponentId", runtimeComponentId);
        properties.put(PREV_KPI_PROP_KEY, prevKpi);
        properties.put(CURRENT_KPI_PROP_KEY, currentKpi);
        // The long is boxed to Long here, which is the type the cast in getTimestamp expects.
        properties.put(TIMESTAMP_PROP_KEY, timestamp);

        return properties;
    }

    /**
     * Getter for the nodeAlias
     *
     * @return the nodeAlias
     */
    public String getNodeAlias()
    {
        return (String) getProperty(NODE_ALIAS_PROP_KEY);
    }

    /**
     * Gets the previous KPI value
     *
     * @return the prevKpi
     */
    public KpiValue getPrevKpi()
    {
        return (KpiValue) getProperty(PREV_KPI_PROP_KEY);
    }

    /**
     * Gets the current (new) KPI value
     *
     * @return the currentKpi
     */
    public KpiValue getCurrentKpi()
    {
        return (KpiValue) getProperty(CURRENT_KPI_PROP_KEY);
    }

    /**
     * Gets the id of the runtime component
     *
     * @return the component id
     */
    public String getRuntimeComponentId()
    {
        return (String) getProperty("runtimeComponentId");
    }

    /**
     * Gets the timestamp of the event
     *
     * @return the timestamp
     */
    public Long getTimestamp()
    {
        return (Long) getProperty(TIMESTAMP_PROP_KEY);
    }

    @Override
    public String toString()
    {
        // Only the component id and both KPIs are printed. nodeAlias and timestamp are left out,
        // and HashMap gives no fixed order.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("runtimeComponentId", getRuntimeComponentId());
        properties.put(PREV_KPI_PROP_KEY, getPrevKpi());
        properties.put(CURRENT_KPI_PROP_KEY, getCurrentKpi());
        return properties.toString();
    }

}
