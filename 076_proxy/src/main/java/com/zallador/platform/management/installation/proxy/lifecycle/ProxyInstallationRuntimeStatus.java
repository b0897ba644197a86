package com.zallador.platform.management.installation.proxy.lifecycle;

/**
 * Tracks a running flag per runtime component id. A component that was never set, or was removed,
 * reads as running, so only an explicit stop makes it report stopped.
 */
public interface ProxyInstallationRuntimeStatus {

    /**
     * Get the runtime state of the given runtime component.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @return <code>true</code> if the runtime component is in running state; unknown components are considered
     *         running.
     */
    boolean isRunningState(String runtimeComponentId);

    /**
     * Set the runtime state of the given runtime component.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param isRunningState
     *            The runtime state as a boolean.
     */
    void setRunningState(String runtimeComponentId, boolean isRunningState);

    /**
     * Remove the runtime state of the given runtime component from all internal maps and lists.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     */
    void removeRuntimeComponentStatus(String runtimeComponentId);

}
