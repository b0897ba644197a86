package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory for BasicMonitoringStateContainer objects.
 * 
 */
public class BasicMonitoringStateContainerDTOFactory {

	/**
	 * Creates BasicMonitoringStateContainerDTO objects from BasicMonitoringStateContainer objects.
	 * 
	 * @param stateContainer The BasicMonitoringStateContainer object from which the DTO is to be created.
	 * @return An BasicMonitoringStateContainerDTO object.
	 */
	public static BasicMonitoringStateContainerDTO createBasicMonitoringStateContainerDTO(BasicMonitoringStateContainer stateContainer) {
		// A null container fails with NullPointerException on the first call below.
		BasicMonitoringStateContainerDTO stateContainerDTO = new BasicMonitoringStateContainerDTO();
		Collection<BasicMonitoringStateDTO> states = new ArrayList<BasicMonitoringStateDTO>();
		// A null state collection yields an empty list, never null. Each entry goes through the
		// DTO factory, which rejects null entries with IllegalArgumentException.
		if (stateContainer.getBasicMonitoringStates() != null) {
			for (BasicMonitoringState val : stateContainer.getBasicMonitoringStates()) {
				BasicMonitoringStateDTO stateDTO = BasicMonitoringStateDTOFactory.createBasicMonitoringStateDTO(val);
				states.add(stateDTO);
			}
		}
		stateContainerDTO.setBasicMonitoringStates(states);
		return stateContainerDTO;
	}
}
