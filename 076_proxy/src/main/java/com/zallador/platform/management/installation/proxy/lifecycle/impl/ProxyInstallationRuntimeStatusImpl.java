/*
 * Records a running flag per component id in one static map shared by every instance, so a state
 * set through one instance is seen through all others; every access locks on that map.
 */
package com.zallador.platform.management.installation.proxy.lifecycle.impl;

import com.zallador.platform.management.installation.proxy.lifecycle.ProxyInstallationRuntimeStatus;

import java.util.HashMap;
import java.util.Map;

public final class ProxyInstallationRuntimeStatusImpl implements ProxyInstallationRuntimeStatus {

    /** Handling the state of all installations (by their runtime component ID). */
    private static Map<String, Boolean> runningStatesMap = new HashMap<>();

    ProxyInstallationRuntimeStatusImpl() {
    }

    @Override
    public boolean isRunningState(String runtimeComponentId) {
        synchronized (runningStatesMap) {
            // computeIfAbsent stores true for an unknown id, so the first query for a component
            // both returns true and records it as running.
            return runningStatesMap.computeIfAbsent(runtimeComponentId, t -> true);
        }
    }

    @Override
    public void setRunningState(String runtimeComponentId, boolean isRunningState) {
        synchronized (runningStatesMap) {
            runningStatesMap.put(runtimeComponentId, isRunningState);
        }
    }

    @Override
    public void removeRuntimeComponentStatus(String runtimeComponentId) {
        synchronized (runningStatesMap) {
            // After removal the id is unknown again, so the next query reports it running.
            runningStatesMap.remove(runtimeComponentId);
        }
    }

}
