package com.zallador.platform.management.common.monitoring;

/**
 * The RuntimeStatusObserverService provides functions to notify of (expected) status changes.
 * 
 */
public interface RuntimeStatusObserverService {

    /**
     * To be invoked before the runtime component with the given ID begins starting.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     */
    void notifyStarting(String runtimeComponentId);

    /**
     * To be invoked before the runtime component with the given ID begins shutting down.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     */
    void notifyStopping(String runtimeComponentId);
}
