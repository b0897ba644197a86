/*
 * Declares the extended monitoring service contract: a lifecycle of activate with a property map
 * and deactivate, refreshes of last-known states for all components or for one component id with a
 * children flag, and lookups of the current state by id or of all states. The two Ex methods take
 * a RuntimeComponent directly and may throw PlatformManagerException; the status variant may also
 * throw IOException.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public interface BasicMonitoringServiceEx {

    void refreshLastKnownStates();

    void refreshLastKnownState(String runtimeComponentId, boolean includeAllChildren);

    Map<String, String> getConfiguration();

    void activate(Map<String, String> refMap);

    void deactivate();

    RuntimeState getRuntimeStateEx(RuntimeComponent runtimeComponent) throws PlatformManagerException;

    RuntimeStatus getRuntimeStatusEx(RuntimeComponent runtimeComponent) throws PlatformManagerException, IOException;

    BasicMonitoringState getCurrentBasicMonitoringState(String runtimeComponentId);

    Collection<BasicMonitoringState> getAllBasicMonitoringStates();
}
