package com.zallador.platform.management.common.monitoring;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.osgi.service.event.Event;

/**
 * A RuntimeStatusChangeEvent is an OSGi event whose specific
 * part is based around event properties.
 */
public class RuntimeStatusChangeEvent extends Event implements MonitoringEvent {

    /**
     * Same key under which the OSGi Event exposes its topic; used only by toString so the topic is
     * listed next to the other properties.
     */
    private static final String EVENT_TOPIC_KEY = "event.topic";

    /** The event topic: {@value #EVENT_TOPIC} */
    public static final String EVENT_TOPIC = "com/zallador/plm/spm/monitoring/runtimeStatuses";

    /** The event property name for the previous status: {@value #PREV_STATUS_PROP_KEY} */
    protected static final String PREV_STATUS_PROP_KEY = "lastStatus";

    /** The event property name for the new status: {@value #CURRENT_STATUS_PROP_KEY} */
    protected static final String CURRENT_STATUS_PROP_KEY = "currentStatus";

    /**
     * Creates the event. Takes the current time (UTC) as its time stamp.
     * 
     * @param nodeAlias
     *            The node alias on which the runtime status changed.
     * @param runtimeComponentId
     *            The id of the runtime component whose status changed.
     * @param prevStatus
     *            The old status.
     * @param currentStatus
     *            The new status.
     */
    public RuntimeStatusChangeEvent(String nodeAlias, String runtimeComponentId, RuntimeStatus prevStatus, RuntimeStatus currentStatus) {
        // Milliseconds since the epoch do not depend on time zone, so the UTC calendar gives the
        // same value as the current system time.
        super(EVENT_TOPIC, createProperties(nodeAlias, runtimeComponentId, prevStatus, currentStatus, (new GregorianCalendar(
                TimeZone.getTimeZone("UTC"))).getTimeInMillis()));
    }

    /**
     * Creates the event.
     * 
     * @param nodeAlias
     *            The node alias on which the runtime status changed.
     * @param runtimeComponentId
     *            The id of the runtime component whose status changed.
     * @param prevStatus
     *            The old status.
     * @param currentStatus
     *            The new status.
     * @param timestamp
     *            The time in milliseconds (UTC) at which the change happened.
     */
    public RuntimeStatusChangeEvent(String nodeAlias, String runtimeComponentId, RuntimeStatus prevStatus, RuntimeStatus currentStatus,
            long timestamp) {
        super(EVENT_TOPIC, createProperties(nodeAlias, runtimeComponentId, prevStatus, currentStatus, timestamp));
    }

    /**
     * Creates the event from an already prepared property map.
     * 
     * @param properties
     *            The event properties.
     */
    public RuntimeStatusChangeEvent(Map<String, Object> properties) {
        // The map is passed through as given, so the getters only work if it uses the same keys
        // and types as createProperties: String ids, RuntimeStatus values and a Long timestamp.
        // Otherwise they return null or throw ClassCastException.
        super(EVENT_TOPIC, properties);
    }

    /**
     * Null arguments are stored as null values, since HashMap accepts them. The long timestamp is
     * boxed to Long, which getTimestamp casts back.
     */
    private static Map<String, Object> createProperties(String nodeAlias, String runtimeComponentId, RuntimeStatus prevStatus,
            RuntimeStatus currentStatus, long timestamp) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("nodeAlias", nodeAlias);
        properties.put("runtimeComponentId", runtimeComponentId);
        properties.put(PREV_STATUS_PROP_KEY, prevStatus);
        properties.put(CURRENT_STATUS_PROP_KEY, currentStatus);
        properties.put("timestamp", timestamp);
        return properties;
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.monitoring.MonitoringEvent#getNodeAlias()
     */
    @Override
    public String getNodeAlias() {
        return (String) getProperty("nodeAlias");
    }

    /**
     * Returns the previous runtime status.
     * 
     * @return The previous runtime status.
     */
    public RuntimeStatus getPrevStatus() {
        return (RuntimeStatus) getProperty(PREV_STATUS_PROP_KEY);
    }

    /**
     * Returns the current runtime status.
     * 
     * @return The current runtime status, that was the result of the event.
     */
    public RuntimeStatus getCurrentStatus() {
        return (RuntimeStatus) getProperty(CURRENT_STATUS_PROP_KEY);
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.monitoring.MonitoringEvent#getRuntimeComponentId()
     */
    @Override
    public String getRuntimeComponentId() {
        return (String) getProperty("runtimeComponentId");
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.monitoring.MonitoringEvent#getTimestamp()
     */
    @Override
    public Long getTimestamp() {
        return (Long) getProperty("timestamp");
    }

    @Override
    public String toString() {
        // Built from the getters rather than from all event properties, so only these six keys are
        // printed. HashMap gives no fixed key order.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("nodeAlias", getNodeAlias());
        properties.put("runtimeComponentId", getRuntimeComponentId());
        properties.put(PREV_STATUS_PROP_KEY, getPrevStatus());
        properties.put(CURRENT_STATUS_PROP_KEY, getCurrentStatus());
        properties.put("timestamp", getTimestamp());
        properties.put(EVENT_TOPIC_KEY, getTopic());
        return properties.toString();
    }

}
