package com.zallador.platform.management.remote.core.monitoring.providers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helper class to hold common properties for {@link RuntimeStatusDTO} & {@link BasicMonitoringStateDTO}. <br/>
 *
 * @see {@link #RUNTIME_STATUS_PROPERTIES}, {@link #RUNTIME_STATUS_DEFAULT_PROPERTIES} and {@link #BASE_STATE_PROPERTIES}.
 */
final class Properties {

	/**
	 * Shared by all three lists below, so renaming it changes each of them.
	 */
	private static final String RUNTIME_STATUS = "runtimeStatus";

	private Properties() {
		// non-instantiable
	}

	static final List<String> RUNTIME_STATUS_PROPERTIES = Collections.singletonList(RUNTIME_STATUS);

	static final List<String> RUNTIME_STATUS_DEFAULT_PROPERTIES = Collections.singletonList(RUNTIME_STATUS);

	/**
	 * The properties are passed on in this order, with runtimeStatus last.
	 */
	static final List<String> BASE_STATE_PROPERTIES = Arrays.asList("runtimeComponentId", "timeStamp", RUNTIME_STATUS);

}
