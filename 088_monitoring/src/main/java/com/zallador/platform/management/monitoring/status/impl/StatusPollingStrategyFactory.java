package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.polling.AbstractPoller;

import java.util.Map;

/**
 * Factory to create the strategy used to check the running status of components.
 *
 */
public interface StatusPollingStrategyFactory {

    /**
     * Creates a strategy-specific {@link AbstractPoller}
     *
     * @param statuses                the {@link ComponentStatusMap} holding the status values per component
     * @param configurationProperties the configuration properties
     * @return the {@link AbstractPoller} instance running the strategy logic
     */
    AbstractPoller create(ComponentStatusMap statuses, Map<String, String> configurationProperties);

}
