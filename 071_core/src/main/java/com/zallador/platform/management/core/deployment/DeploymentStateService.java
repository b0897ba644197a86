package com.zallador.platform.management.core.deployment;

import java.util.Map;

/**
 * Tracks boolean deployment flags per runtime component. Each setter stores one flag and leaves
 * the component's other flags unchanged.
 */
public interface DeploymentStateService {
	
	/**
	 * Retrieves a map with the current deployment flags for a given runtime component.
	 * 
	 * @param runtimeComponentId the ID of the runtime component
	 * @return a map of all the deployment flags with name as map key
	 */
	Map<String, Boolean> getDeploymentFlags(String runtimeComponentId);
	
	
	/**
	 * Sets the restartRequired flag for a given component to a boolean value.
	 * 
	 * @param runtimeComponentId the ID of the runtime component
	 * @param value the value for the flag
	 */
	void setRestartRequired(String runtimeComponentId, Boolean value);
	
	/**
	 * Sets the deploymentTinted flag for a given component to a boolean value.
	 * 
	 * @param runtimeComponentId the ID of the runtime component
	 * @param value the value for the flag
	 */
	void setDeploymentTinted(String runtimeComponentId, Boolean value);

}
