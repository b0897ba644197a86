package com.zallador.platform.management.common.monitoring;

/**
 * The base interface for all monitoring events
 *
 */
public interface MonitoringEvent
{
    /**
     * Interface fields are implicitly public static final. RuntimeStateChangeEvent stores its
     * nodeAlias and timestamp under these keys.
     */
    final static String NODE_ALIAS_PROP_KEY = "nodeAlias";

    final static String TIMESTAMP_PROP_KEY = "timestamp";

    /**
     * Gets the nodeAlias
     *
     * @return the nodeAlias
     */
    String getNodeAlias();

    /**
     * Gets the id of the runtime component
     *
     * @return the component id
     */
    String getRuntimeComponentId();

    /**
     * Gets the timestamp of the event
     *
     * @return the timestamp
     */
    Long getTimestamp();

}
