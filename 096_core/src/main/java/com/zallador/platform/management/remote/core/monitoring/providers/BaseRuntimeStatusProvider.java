/*
 * Adapts a single RuntimeStatusDTO to BaseProvider, passing its property lists and DTO class and
 * exposing the status as a one-element collection for conversion.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.common.monitoring.dto.RuntimeStatusDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Collection;
import java.util.Collections;

abstract class BaseRuntimeStatusProvider extends BaseProvider<RuntimeStatusDTO> {

	/**
	 * Package private since subclasses are in same package. <br/>
	 * See {@link RuntimeStatusCsvProvider} and {@link RuntimeStatusTsvProvider}.
	 */
	public BaseRuntimeStatusProvider() {
		// Both lists contain only "runtimeStatus".
		super(Properties.RUNTIME_STATUS_PROPERTIES, Properties.RUNTIME_STATUS_DEFAULT_PROPERTIES, RuntimeStatusDTO.class);
	}

	@Override
	protected Collection<?> getCollectionToConvert(final RuntimeStatusDTO runtimeStatusDTO) {
		// Wraps the status in a one-element list, as BaseBasicMonitoringStateProvider does for a
		// single state.
		return Collections.singletonList(runtimeStatusDTO);
	}

}
