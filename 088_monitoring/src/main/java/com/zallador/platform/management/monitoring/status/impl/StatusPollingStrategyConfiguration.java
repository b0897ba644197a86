package com.zallador.platform.management.monitoring.status.impl;

import java.util.Map;

/**
 * We will have a configuration file like:
 * <p/>
 * <pre>
 * # The polling strategy to apply. Valid values are 'fast' and 'simple'; default is 'fast'.
 * poll.strategy=fast
 * # A set of delays to poll a status again after a poll, or 'none' for no burst polling. An example:
 * # poll.burst.delays=1000, 2000, 3500, 5000
 * #poll.burst.delays=
 * # The value specifies the time between two consecutive polls, in ms.
 * poll.period=15000
 * # The value for the time between strategy decisions, in ms.
 * tick.period=1000
 * # The value to define the initial delay of a poller thread, in ms.
 * poll.initialDelay=5000
 * # The maximum time the monitoring SPIs are allowed for execution, in ms.
 * spi.maxExecutionTime=10000
 * # The number of threads to keep in the pool of the fast strategy.
 * poll.fast.corePoolSize=2
 * # The maximum number of threads which can be in the pool of the fast strategy.
 * poll.fast.maxPoolSize=8
 * # The time a thread is allowed to be inactive before being terminated.
 * poll.fast.keepAlive=60000
 * </pre>
 * Missing or unparsable numeric values fall back to their defaults.
 */
public final class StatusPollingStrategyConfiguration {
    public static final String CFG_PROP_POLL_STRATEGY = "poll.strategy";
    public static final String POLL_STRATEGY_NAIVE = "simple";
    public static final String POLL_STRATEGY_FAST = "fast";

    /**
     * Value is either a comma-separated delay list or BURST_POLL_DELAYS_NONE.
     */
    public static final String CFG_PROP_BURST_POLL_DELAYS = "poll.burst.delays";
    /**
     * The configuration value meaning that no burst should be used for polling attempts
     */
    public static final String BURST_POLL_DELAYS_NONE = "none";

    /**
     * The default delays of the burst polling attempts, in ms
     */
    public static final String DEFAULT_BURST_POLL_DELAYS = "2000,2000,3000,4000,6000,10000";
    /**
     * Splits on commas with any surrounding whitespace, so "1000, 2000 ,3500" gives [1000, 2000,
     * 3500]. Whitespace before the first or after the last entry is not removed.
     */
    public static final String BURST_POLL_DELAYS_SPLIT_REGEX = "\\s*,\\s*";

    public static final String CFG_PROP_POLL_PERIOD = "poll.period";
    public static final long DEFAULT_POLL_PERIOD = 15000L;

    public static final String CFG_PROP_TICK_PERIOD = "tick.period";
    public static final long DEFAULT_TICK_PERIOD = 1000;

    public static final String CFG_PROP_POLL_INITIAL_DELAY = "poll.initialDelay";
    public static final long DEFAULT_POLL_INITIAL_DELAY = 5000L;

    public static final String CFG_PROP_MAX_SPI_EXECUTION_TIME = "spi.maxExecutionTime";
    public static final long DEFAULT_MAX_SPI_EXECUTION_TIME = 10000L;

    public static final String CFG_PROP_FAST_CORE_POOL_SIZE = "poll.fast.corePoolSize";
    public static final int DEFAULT_FAST_CORE_POOL_SIZE = 2;

    public static final String CFG_PROP_FAST_MAX_POOL_SIZE = "poll.fast.maxPoolSize";
    public static final int DEFAULT_FAST_MAX_POOL_SIZE = 8;

    public static final String CFG_PROP_FAST_KEEP_ALIVE = "poll.fast.keepAlive";
    public static final long DEFAULT_FAST_KEEP_ALIVE = 60000L;

    private StatusPollingStrategyConfiguration() {
    }

    /**
     * No range check is applied to any of these getters, so zero or negative values are returned
     * as given.
     */
    static long getPollPeriod(Map<String, String> configurationProperties) {
        return getLong(configurationProperties, CFG_PROP_POLL_PERIOD, DEFAULT_POLL_PERIOD);
    }

    static long getPollInitialDelay(Map<String, String> configurationProperties) {
        return getLong(configurationProperties, CFG_PROP_POLL_INITIAL_DELAY, DEFAULT_POLL_INITIAL_DELAY);
    }

    static long getTickPeriod(Map<String, String> configurationProperties) {
        return getLong(configurationProperties, CFG_PROP_TICK_PERIOD, DEFAULT_TICK_PERIOD);
    }


    static int getCorePoolSize(Map<String, String> configurationProperties) {
        return getInt(configurationProperties, CFG_PROP_FAST_CORE_POOL_SIZE, DEFAULT_FAST_CORE_POOL_SIZE);
    }

    static int getMaxPoolSize(Map<String, String> configurationProperties) {
        return getInt(configurationProperties, CFG_PROP_FAST_MAX_POOL_SIZE, DEFAULT_FAST_MAX_POOL_SIZE);
    }

    static long getKeepAlive(Map<String, String> configurationProperties) {
        return getLong(configurationProperties, CFG_PROP_FAST_KEEP_ALIVE, DEFAULT_FAST_KEEP_ALIVE);
    }

    static long getMaxSpiExecutionTime(Map<String, String> configurationProperties) {
        return getLong(configurationProperties, CFG_PROP_MAX_SPI_EXECUTION_TIME, DEFAULT_MAX_SPI_EXECUTION_TIME);
    }

    /**
     * A missing key yields null, and parseInt(null) throws NumberFormatException, so absent
     * entries fall back to defaultValue. Surrounding whitespace (" 8") or a value beyond int range
     * also fails parsing and returns the default. A null map is not handled and throws.
     */
    static int getInt(Map<String, String> configurationProperties, String property, int defaultValue) {
        String valueStr = configurationProperties.get(property);
        try {
            return Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same fallback rules as getInt, at long range. For example, "15000" gives 15000, while "15s",
     * "" or a missing key give defaultValue.
     */
    static long getLong(Map<String, String> configurationProperties, String property, long defaultValue) {
        String valueStr = configurationProperties.get(property);
        try {
            return Long.parseLong(valueStr);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
