/*
 * Holds the configuration keys and defaults for polling, with helpers that read a value from a
 * string map and fall back to the default when the entry is missing or not a number. All periods
 * and delays are in milliseconds.
 */
package com.zallador.platform.management.polling;

import java.util.Map;

public final class PollerConfiguration {

	public static final String CFG_PROP_BURST_POLL_DELAYS = "poll.burst.delays";
	public static final String BURST_POLL_DELAYS_NONE = "none";
	public static final String DEFAULT_BURST_POLL_DELAYS = "2000,2000,3000,4000,6000,10000";
	/**
	 * Splits on commas with any spaces around them, so "2000 , 3000" gives 2000 and 3000.
	 */
	public static final String BURST_POLL_DELAYS_SPLIT_REGEX = "\\s*,\\s*";
	public static final String CFG_PROP_POLL_PERIOD = "poll.period";
	public static final long DEFAULT_POLL_PERIOD = 15000L;
	public static final String CFG_PROP_TICK_PERIOD = "tick.period";
	public static final long DEFAULT_TICK_PERIOD = 1000L; // 1 second
	public static final String CFG_PROP_POLL_INITIAL_DELAY = "poll.initialDelay";
	public static final long DEFAULT_POLL_INITIAL_DELAY = 5000L; // 5 seconds

	private PollerConfiguration() {
		/* nothing */ }

	static long getPollPeriod(final Map<String, String> configurationProperties) {
		return getLong(configurationProperties, CFG_PROP_POLL_PERIOD, DEFAULT_POLL_PERIOD);
	}

	static long getPollInitialDelay(final Map<String, String> configurationProperties) {
		return getLong(configurationProperties, CFG_PROP_POLL_INITIAL_DELAY, DEFAULT_POLL_INITIAL_DELAY);
	}

	/**
	 * Used as the fixed delay between ticks; scheduleWithFixedDelay rejects zero or negative
	 * values.
	 */
	static long getTickPeriod(final Map<String, String> configurationProperties) {
		return getLong(configurationProperties, CFG_PROP_TICK_PERIOD, DEFAULT_TICK_PERIOD);
	}

	public static int getInt(final Map<String, String> configurationProperties, final String property,
			final int defaultValue) {
		final String valueStr = configurationProperties.get(property);
		try {
			return Integer.parseInt(valueStr);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long getLong(final Map<String, String> configurationProperties, final String property,
			final long defaultValue) {
		final String valueStr = configurationProperties.get(property);
		try {
			// A missing key yields null, and Long.parseLong(null) throws NumberFormatException, so
			// absence also returns the default.
			return Long.parseLong(valueStr);
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

}
