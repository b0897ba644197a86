/*
 * Decides a proxy component's runtime status in two stages. The shared running flag written by the
 * lifecycle start and stop operations is checked first; only when it is set does the subclass's
 * isRunning probe run, using the component id stripped of its installation name. A component
 * stopped through lifecycle therefore reports STOPPED without touching the configuration or the
 * subclass, while a component with no recorded flag counts as running and is probed. The
 * configuration service must be bound before activate or any status query.
 */
package com.zallador.platform.management.installation.proxy.monitoring.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.lifecycle.ProxyInstallationRuntimeStatus;
import com.zallador.platform.management.installation.proxy.lifecycle.impl.ProxyInstallationRuntimeStatusFactory;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Proxy installation runtime monitor impl.
 *
 */
public abstract class AbstractProxyInstallationRuntimeMonitorImpl
    implements RuntimeMonitor, ProxyInstallationConfigurationUpdateHandler {

    private static String PROP_INSTALLATION_PROXY_INSTANCE_ID = "installationProxyInstanceId";

    private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService =
        new AtomicReference<>();

    /**
     * Obtained lazily; every status object shares one static map, so the flags written by the
     * lifecycle operations are visible here.
     */
    private ProxyInstallationRuntimeStatus proxyInstallationRuntimeStatus;

    private ProxyInstallationRuntimeStatus getProxyInstallationRuntimeStatus() {
        // orElse builds a new status object on each call, but the field keeps the first one and
        // the shared map makes them equivalent.
        this.proxyInstallationRuntimeStatus = Optional.ofNullable(this.proxyInstallationRuntimeStatus)
            .orElse(ProxyInstallationRuntimeStatusFactory.createProxyInstallationRuntimeStatus());
        return this.proxyInstallationRuntimeStatus;
    }

    /**
     * Gets the InstallationProxyConfigurationService.
     */
    protected InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
        return this.installationProxyConfigurationService.get();
    }

    private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent)
        throws PlatformManagerException {
        // Lookup errors are not wrapped here, so they reach callers of getRuntimeStatus exactly as
        // the service throws them.
        return getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
    }

    /**
     * Checks whether the tracked runtime component is running.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param commonProxyInstallation
     * @return <code>true</code> if running, <code>false</code> otherwise.
     * @throws PlatformManagerException
     */
    public abstract boolean isRunning(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

    @Override
    public RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        String runtimeComponentId = runtimeComponent.getId();
        // isRunningState also records an unknown id as running, so this check can add a map entry.
        if (!getProxyInstallationRuntimeStatus().isRunningState(runtimeComponentId)) {
            return RuntimeStatus.STOPPED;
        } else {
            // The lookup sits outside the try, so its failures are not rewrapped with SPMIPSE0011.
            final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
            String installationName = commonProxyInstallation.getInstallationName();
            try {
                // Example: flag true and isRunning true gives ONLINE; flag true and isRunning
                // false gives STOPPED; flag false already returned STOPPED above.
                return isRunning(getInstallationProxyConfigurationService()
                    .removeInstallationNameFromRuntimeComponentId(installationName, runtimeComponentId),
                    commonProxyInstallation) ? RuntimeStatus.ONLINE : RuntimeStatus.STOPPED;
            } catch (PlatformManagerException e) {
                throw new InstallationProxyException("SPMIPSE0011",
                    AbstractProxyInstallationRuntimeMonitorImpl.class, e, installationName);
            }
        }
    }

    public void activate(Map<String, String> properties) {
        // The service must already be bound, because this call uses it directly.
        getInstallationProxyConfigurationService().registerProxyInstallationConfigurationUpdateHandler(
            properties.get(PROP_INSTALLATION_PROXY_INSTANCE_ID), this);
    }

    /**
     * InstallationProxyConfigurationService initialization
     *
     * @param installationProxyConfigurationService
     */
    public void setInstallationProxyConfigurationService(
        InstallationProxyConfigurationService installationProxyConfigurationService) {
        this.installationProxyConfigurationService.set(installationProxyConfigurationService);
    }

    /**
     * InstallationProxyConfigurationService un-initialization
     *
     * @param installationProxyConfigurationService
     */
    public void unsetInstallationProxyConfigurationService(
        InstallationProxyConfigurationService installationProxyConfigurationService) {
        // Clears the reference only if the unbound service is still the one held, so a newer
        // binding survives a late unbind.
        this.installationProxyConfigurationService.compareAndSet(installationProxyConfigurationService, null);
    }

}
