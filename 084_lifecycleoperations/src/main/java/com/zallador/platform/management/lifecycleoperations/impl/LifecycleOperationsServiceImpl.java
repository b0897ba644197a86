package com.zallador.platform.management.lifecycleoperations.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Factory service for lifecycle operations of a given component.
 */
@Component(service = LifecycleOperationsService.class)
public class LifecycleOperationsServiceImpl extends BaseLifecycleOperationsService<LifecycleOperations> implements LifecycleOperationsService {

	/**
	 * Perform Start operation with the given parameters.
	 *
	 * @param runtimeComponentId The runtime component Id
	 * @param oppInfo The operation information object for 'start'
	 * @param parameters
	 * @return a Job representing the running operation
	 * @throws PlatformManagerException if an error occurs
	 */
	@Override
    public Job<Void> start(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
		// START reports starting before the job is queued, and the job clears restartRequired
		// after a successful start. oppInfo and parameters are not used.
		return startJobForComponentId(runtimeComponentId, OperationType.START);
	}

	/**
	 * Startup the given runtime component in debug mode.
	 *
	 * @param runtimeComponentId The runtime component Id
	 * @param oppInfo The operation information object for 'startInDebugMode'
	 * @param parameters
	 * @throws PlatformManagerException if an error occurs
	 */
	@Override
    public Job<Void> startInDebugMode(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
		// DEBUG sends the same starting notification as START and also clears restartRequired on
		// success.
		return startJobForComponentId(runtimeComponentId, OperationType.DEBUG);
	}


    /**
     * Stops the given runtime component by starting a stop job for it.
     *
     * @param runtimeComponentId id the runtime component
     * @param oppInfo The {@link OperationInfo} for the operation invoked
     * @throws PlatformManagerException if an error occurs
     */
    @Override
    public Job<Void> stop(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
        // STOP reports stopping and never clears restartRequired.
        return startJobForComponentId(runtimeComponentId, OperationType.STOP);
    }

    /**
     * Restarts the given runtime component by starting a restart job for it.
     *
     * @param runtimeComponentId id the runtime component
     * @param oppInfo The {@link OperationInfo} for the operation invoked
     * @throws PlatformManagerException if an error occurs
     */
    @Override
    public Job<Void> restart(String runtimeComponentId, OperationInfo oppInfo, String parameters) throws PlatformManagerException {
    	// RESTART reports stopping, not starting, before the job runs, and clears restartRequired
    	// once the SPI call succeeds.
    	return startJobForComponentId(runtimeComponentId, OperationType.RESTART);
    }


	/**
	 * Registration is skipped unless properties contain "runtimeComponentId".
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void addLifecycleOperationsSpi(LifecycleOperations lifecycleOperations, Map<String, String> properties) {
		super.addSpi(lifecycleOperations, properties);
	}

	/**
	 * Removal is ignored without "runtimeComponentId" in properties.
	 */
	public void removeLifecycleOperationsSpi(LifecycleOperations lifecycleOperations, Map<String, String> properties) {
		super.removeSpi(lifecycleOperations, properties);
	}

}
