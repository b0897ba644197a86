/*
 * Keeps, in memory, a map of deployment flag ids to Boolean values for each runtime component id,
 * and offers it as the DeploymentStateService component. Both setters write through one helper
 * that creates a component's inner map on first use, and reads hand back a copy. Every access to
 * the shared nested map goes through one monitor, so a reader never sees an inner map while it is
 * being changed.
 */
package com.zallador.platform.management.core.deployment.impl;

import com.zallador.platform.management.core.common.Constants;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;

@Component(service = DeploymentStateService.class)
public class DeploymentStateServiceImpl implements DeploymentStateService {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(DeploymentStateServiceImpl.class);

	private final Object monitor = new Object();
	/**
	 * The outer key is the runtime component id and the inner key is a flag id such as
	 * Constants.FLAG_ID_RESTART_REQUIRED; inner maps are created lazily and never removed, and a
	 * null value is stored as given.
	 */
	private final Map<String,Map<String,Boolean>> deploymentFlags = new HashMap<>();
	
	@Override
	public Map<String,Boolean> getDeploymentFlags(String runtimeComponentId) {
		synchronized(monitor) {
			// Returns a copy of the stored inner map taken under the lock, so the caller can
			// iterate it safely. An unknown id yields an immutable empty map.
			Map<String,Boolean> flags = deploymentFlags.get(runtimeComponentId);
			return flags == null ? Collections.<String,Boolean>emptyMap() : new HashMap<String,Boolean>(flags);
		}
	}

	@Override
	public void setRestartRequired(String runtimeComponentId, Boolean value) {
		this.addDeploymentFlagToMap(runtimeComponentId, Constants.FLAG_ID_RESTART_REQUIRED, value);
		logger.info("Flag {} for runtime component {} set to {}", Constants.FLAG_ID_RESTART_REQUIRED, runtimeComponentId,
				String.valueOf(value));
	}

	@Override
	public void setDeploymentTinted(String runtimeComponentId, Boolean value) {
		this.addDeploymentFlagToMap(runtimeComponentId, Constants.FLAG_ID_DEPLOYMENT_TINTED, value);
		logger.info("Flag {} for runtime component {} set to {}", Constants.FLAG_ID_DEPLOYMENT_TINTED, runtimeComponentId,
				String.valueOf(value));
	}

	/**
	 * Creates the component's inner map on first write and otherwise overwrites the flag in place;
	 * e.g. setRestartRequired("a", true) then setDeploymentTinted("a", false) leaves one inner map
	 * for "a" holding both keys.
	 */
	private void addDeploymentFlagToMap(String runtimeComponentId, String flagId, Boolean flagValue) {
		synchronized(monitor) {
			if(deploymentFlags.get(runtimeComponentId) == null) {
				Map<String, Boolean> flags = new HashMap<>();
				flags.put(flagId, flagValue);
				deploymentFlags.put(runtimeComponentId, flags);
			}
			else {
				deploymentFlags.get(runtimeComponentId).put(flagId, flagValue);
			}
		}
	}
}
