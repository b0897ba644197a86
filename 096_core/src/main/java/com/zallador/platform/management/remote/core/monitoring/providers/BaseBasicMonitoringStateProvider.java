/*
 * Adapts a single BasicMonitoringStateDTO to the shared BaseProvider flow. The constructor passes
 * the base state property list, twice, together with the DTO class. getCollectionToConvert then
 * hands the base class a collection to convert.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Collection;
import java.util.Collections;

abstract class BaseBasicMonitoringStateProvider extends BaseProvider<BasicMonitoringStateDTO> {

	/**
	 * Package private since subclasses are in same package. <br/>
	 * See {@link BasicMonitoringStateCsvProvider} and {@link BasicMonitoringStateTsvProvider}
	 */
	public BaseBasicMonitoringStateProvider() {
		super(Properties.BASE_STATE_PROPERTIES, Properties.BASE_STATE_PROPERTIES, BasicMonitoringStateDTO.class);
	}

	@Override
	protected Collection<?> getCollectionToConvert(final BasicMonitoringStateDTO basicMonitoringStateDTO) {
		// Wraps the single state in a one-element list, so a lone state follows the same
		// collection path as a container's states.
		return Collections.singletonList(basicMonitoringStateDTO);
	}

}
