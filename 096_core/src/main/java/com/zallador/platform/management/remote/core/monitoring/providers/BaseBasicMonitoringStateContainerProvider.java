package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateContainerDTO;
import com.zallador.platform.management.remote.core.providers.BaseProvider;

import java.util.Collection;

/**
 * Converts the states held in the container, not the container object itself.
 */
abstract class BaseBasicMonitoringStateContainerProvider extends BaseProvider<BasicMonitoringStateContainer> {

	/**
	 * Package private since subclasses are in same package. <br/>
	 * See {@link BasicMonitoringStateContainerCsvProvider} and {@link BasicMonitoringStateContainerTsvProvider}.
	 */
	public BaseBasicMonitoringStateContainerProvider() {
		// The same list is passed twice, as in BaseBasicMonitoringStateProvider, so a container's
		// states and a single state get the same properties.
		super(Properties.BASE_STATE_PROPERTIES, Properties.BASE_STATE_PROPERTIES, BasicMonitoringStateContainerDTO.class);
	}

	@Override
	protected Collection<?> getCollectionToConvert(final BasicMonitoringStateContainer basicMonitoringStateContainerDTO) {
		// we only want the contained BasicMonitoringStates
		return basicMonitoringStateContainerDTO.getBasicMonitoringStates();
	}

}
