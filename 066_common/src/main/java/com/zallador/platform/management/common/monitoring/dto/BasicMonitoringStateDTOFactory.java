package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.util.Date;

/**
 * Factory for retrieving BasicMonitoringStateDTO objects.
 * 
 */
public final class BasicMonitoringStateDTOFactory {

	/**
	 * Private constructor so that instantiating this factory is not possible.
	 */
	private BasicMonitoringStateDTOFactory() {
		// prevent instantiation
	}

	/**
	 * Creates a BasicMonitoringStateDTO from a given BasicMonitoringState.
	 * 
	 * @param basicMonitoringState
	 *            The monitoring state provider.
	 * @return A data transfer object for the monitoring state.
	 */
	public static BasicMonitoringStateDTO createBasicMonitoringStateDTO(BasicMonitoringState basicMonitoringState) {
		// Only this overload rejects null. The four-argument overload accepts null for every
		// field.
		if (basicMonitoringState == null) {
			throw new IllegalArgumentException("basicMonitoringState should not be null");
		}
		return createBasicMonitoringStateDTO(basicMonitoringState.getRuntimeComponentId(), basicMonitoringState.getRuntimeStatus(),
		        basicMonitoringState.getRuntimeState(), basicMonitoringState.getTimeStamp());
	}

	/**
	 * Creates a BasicMonitoringStateDTO from a runtime component id, a runtime status, a runtime state and a time stamp.
	 * 
	 * @param runtimeComponentId
	 *            The runtime component id.
	 * @param runtimeStatus
	 *            The runtime status of the component.
	 * @param runtimeState
	 *            The runtime state of the component, may be null.
	 * @param timeStamp
	 *            The time stamp.
	 * @return A data transfer object for the monitoring state.
	 */
	public static BasicMonitoringStateDTO createBasicMonitoringStateDTO(String runtimeComponentId, RuntimeStatus runtimeStatus,
	        RuntimeState runtimeState, Date timeStamp) {
		BasicMonitoringStateDTO monitoringStateDTO = new BasicMonitoringStateDTO();
		monitoringStateDTO.setRuntimeComponentId(runtimeComponentId);
		monitoringStateDTO.setRuntimeStatus(runtimeStatus);
        // A null runtime state leaves the DTO field null instead of an empty RuntimeStateDTO, so
        // readers of getRuntimeState must handle null.
        if (runtimeState != null) {
            RuntimeStateDTO runtimeStateDto = RuntimeStateDtoFactory.createRuntimeStateDto(runtimeState);
            monitoringStateDTO.setRuntimeState(runtimeStateDto);
        }
		// The setter copies the Date, so later changes to the caller's instance do not reach the
		// DTO.
		monitoringStateDTO.setTimeStamp(timeStamp);
		return monitoringStateDTO;
	}
}
