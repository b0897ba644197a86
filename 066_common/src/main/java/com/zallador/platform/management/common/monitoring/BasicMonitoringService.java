package com.zallador.platform.management.common.monitoring;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

/**
 * This service can be used to access the current state and status information of the runtime components that support
 * the platform manager monitoring interfaces.
 *
 */
public interface BasicMonitoringService
{

    /**
     * If the plugin uses polling, it will use this interval (in seconds) to poll the registered runtime components.
     */
    String SYS_PROP_MONITORING_POLL_INTERVAL_SECONDS = "com.zallador.plm.spm.monitoring.poll.interval.seconds";

    /** Disables or enables the monitoring polling. The values are true/false. */
    String SYS_PROP_MONITORING_POLL_ENABLED = "com.zallador.plm.spm.monitoring.poll.enabled";

    /** The property to get/set the platform manager monitoring backend. Can be legacy or default */
    String SYS_PROP_POLLING_BACKEND = "com.zallador.platform.management.monitoring.pollbackend";

    /** Selects the legacy way of gathering monitoring data */
    String LEGACY_POLLING_BACKEND = "legacy";

    /** Selects the default way of polling monitoring states */
    String DEFAULT_POLLING_BACKEND = "default";


    /**
     * Get the current status for the runtime component specified by the input parameter
     *
     * @param runtimeComponentId
     *            the runtime component id
     *
     * @return
     *            An instance of the RuntimeStatus enum
     * @throws IOException
     *            when the current status information of the runtime component cannot be accessed
     */
    RuntimeStatus getRuntimeStatus(String runtimeComponentId) throws IOException, PlatformManagerException;

    /**
     * Get the required RuntimeState object for the runtime component specified by the input parameter
     *
     * @param runtimeComponentId
     *            the runtime component id
     *
     * @return
     *            the RuntimeState object.
     * @throws IOException
     *            when the current state information of the runtime component cannot be accessed
     */
    RuntimeState getRuntimeState(String runtimeComponentId) throws IOException, PlatformManagerException;

    /**
     * Get all the known runtime components and their current BasicMonitoringState.
     *
     * @return
     *            an instance of the BasicMonitoringStateContainer object populated with the last known BasicMonitoringStates
     *            of the currently known runtime instances.
     * @throws IOException
     *            when the current state information of the runtime components cannot be accessed or is not available
     * @throws PlatformManagerException
     *            when the runtime components are in an incoherent state
     */
    BasicMonitoringStateContainer getBasicMonitoringStates() throws IOException, PlatformManagerException;

    /**
     * Get the currently known BasicMonitoringState for a runtime component specified by input string
     * id. This can be the runtime component id, or in the case when the runtime component hosts other runtime components,
     * the id of one of those.
     * @param runtimeComponentId
     *            The id of the runtime component (can be hosting or hosted)
     * @return
     *            an instance of the BasicMonitoringState for the specific runtime component
     * @throws IOException
     *            when the current state information of the runtime component cannot be accessed or is not available
     * @throws PlatformManagerException
     *            when the runtime component is in an incoherent state or unknown
     */
    BasicMonitoringState getBasicMonitoringState(String runtimeComponentId) throws IOException, PlatformManagerException;

    /**
     * Get the currently known BasicMonitoringState for the runtime component specified by the input string and for all the runtime
     * components hosted by the component.
     * @param runtimeComponentId
     *            The id of the host runtime component
     * @return
     *            an instance of the BasicMonitoringStateContainer object populated with the BasicMonitoringState objects for the specific
     *            runtime components
     * @throws IOException
     *            when the current state information of the runtime components cannot be accessed or is not available
     * @throws PlatformManagerException
     *            when the runtime component is in an incoherent state or unknown
     */
    BasicMonitoringStateContainer getBasicMonitoringStateIncludingChildren(String runtimeComponentId) throws IOException, PlatformManagerException;

    /**
     * Returns whether the configured polling backend is the legacy one.
     *
     * @return true when the polling backend system property is set to legacy (case-insensitive), false otherwise.
     */
    default boolean isLegacy()
    {
        // An unset property counts as "default", so the result is false. Only "legacy" in any
        // letter case, e.g. "LEGACY", gives true; any other value gives false. The property is
        // read on every call, so changing it at runtime changes the result of the next call.
        return LEGACY_POLLING_BACKEND.equalsIgnoreCase(System.getProperty(SYS_PROP_POLLING_BACKEND, DEFAULT_POLLING_BACKEND));
    }

}
