package com.zallador.platform.migration.migrators.cwc;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Constants of the service wrapper's custom configuration (profile configuration/custom_wrapper.conf).
 */
public final class CustomWrapperConfigurationContants {

	public static final Pattern CUSTOM_WRAPPER_CONFIG_FILE_PATTERN = Pattern.compile("custom_wrapper\\.conf");

	/** The Java heap and stack size options: one of each kind may stand in a configuration. */
	public static final List<String> JAVA_NON_STANDARD_SIZE_OPTIONS = Arrays.asList("-Xms", "-Xmx", "-Xss", "-Xmn");

	private CustomWrapperConfigurationContants() {
	}
}
