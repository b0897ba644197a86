package com.zallador.platform.management.common.monitoring;

import com.zallador.platform.management.common.inventory.RuntimeComponent;

/**
 * The RuntimeStatusService provides information about the status of the different runtime components within the installation.
 * 
 */
public interface RuntimeStatusService {

    /**
     * Returns the current status of the runtime component with the given ID.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     * @return The status of the runtime component.
     */
    RuntimeStatus getRuntimeStatus(String runtimeComponentId);

    /**
     * Returns the current status of a runtime component.
     * 
     * @param runtimeComponent
     *            The runtime component.
     * @return The status of the runtime component.
     */
    RuntimeStatus getRuntimeStatus(RuntimeComponent runtimeComponent);

    /**
     * Waits until the runtime component with the given ID is ONLINE or the given timeout expires.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     * @param timeout
     *            A long showing how many milliseconds that the RSS should wait.
     * @return The status of the runtime component after the RSS stopped waiting.
     * @throws InterruptedException
     *             The RSS was interrupted while waiting.
     */
    RuntimeStatus sleepUntilOnline(String runtimeComponentId, long timeout) throws InterruptedException;

    /**
     * Waits until the runtime component with the given ID is ONLINE or OFFLINE or the given timeout expires.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     * @param timeout
     *            A long showing how may milliseconds that the RSS should wait.
     * @return The status of the runtime component after the RSS stopped waiting. It may not be the expected status because of the timeout.
     * @throws InterruptedException
     *             The RSS was interrupted while waiting.
     */
    RuntimeStatus sleepUntilStarted(String runtimeComponentId, long timeout) throws InterruptedException;

    /**
     * Waits until the runtime component with the given ID has the expected status or the timeout expires.
     * 
     * @param runtimeComponentId
     *            The id of the runtime component.
     * @param expectedStatus
     *            The status that the RSS should wait for.
     * @param timeout
     *            A long indicating how long the RSS should be waiting.
     * @return The status of the runtime component after the RSS stopped waiting. It may not be the expected status, because of the waiting timeout.
     * @throws InterruptedException
     *             The RSS was interrupted while waiting.
     */
    RuntimeStatus sleepUntil(String runtimeComponentId, RuntimeStatus expectedStatus, long timeout) throws InterruptedException;
}
