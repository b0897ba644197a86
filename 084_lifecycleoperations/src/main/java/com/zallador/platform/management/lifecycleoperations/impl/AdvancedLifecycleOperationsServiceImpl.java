package com.zallador.platform.management.lifecycleoperations.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.AdvancedLifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.lifecycleoperations.spi.AdvancedLifecycleOperations;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Factory service for lifecycle operations of a given component.
 */
@Component(service = AdvancedLifecycleOperationsService.class)
public class AdvancedLifecycleOperationsServiceImpl extends BaseLifecycleOperationsService<AdvancedLifecycleOperations> implements AdvancedLifecycleOperationsService {

	/**
	 * Perform Safe Mode Start operation with the given parameters.
	 *
	 * @param runtimeComponentId The runtime component Id
	 * @param oppInfo The operation information object for 'startInSafeMode'
	 * @param parameters
	 * @return a Job representing the running operation
	 * @throws PlatformManagerException if an error occurs
	 */
	@Override
    public Job<Void> startInSafeMode(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
		// oppInfo and parameters are not passed on; the job gets only the component and the
		// operation type. SAFE_MODE triggers no observer notification.
		return startJobForComponentId(runtimeComponentId, OperationType.SAFE_MODE);
	}

	/**
	 * Perform Pause operation with the given parameters.
	 *
	 * @param runtimeComponentId The runtime component Id
	 * @param oppInfo The operation information object for 'pause'
	 * @param parameters
	 * @return a Job representing the running operation
	 * @throws PlatformManagerException if an error occurs
	 */
	@Override
    public Job<Void> pause(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
		// PAUSE triggers no observer notification and leaves the restartRequired flag untouched.
		return startJobForComponentId(runtimeComponentId, OperationType.PAUSE);
	}

	/**
	 * Perform Resume operation with the given parameters.
	 *
	 * @param runtimeComponentId The runtime component Id
	 * @param oppInfo The operation information object for 'resume'
	 * @param parameters
	 * @return a Job representing the running operation
	 * @throws PlatformManagerException if an error occurs
	 */
	@Override
    public Job<Void> resume(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
		// RESUME, like PAUSE, sends no notification and does not clear restartRequired.
		return startJobForComponentId(runtimeComponentId, OperationType.RESUME);
	}

	/**
	 * The SPI is registered only if properties carry "runtimeComponentId"; otherwise it is logged
	 * and dropped.
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void addAdvancedLifecycleOperationsSpi(AdvancedLifecycleOperations advancedLifecycleOperations, Map<String, String> properties) {
		super.addSpi(advancedLifecycleOperations, properties);
	}

	/**
	 * Without "runtimeComponentId" in properties, removal does nothing.
	 */
	public void removeAdvancedLifecycleOperationsSpi(AdvancedLifecycleOperations advancedLifecycleOperations, Map<String, String> properties) {
		super.removeSpi(advancedLifecycleOperations, properties);
	}

}
