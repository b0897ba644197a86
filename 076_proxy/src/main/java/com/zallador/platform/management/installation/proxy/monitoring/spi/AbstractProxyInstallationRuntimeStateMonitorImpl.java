package com.zallador.platform.management.installation.proxy.monitoring.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.dto.KpiValueDTO;
import com.zallador.platform.management.common.monitoring.dto.RuntimeStateDTO;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

/**
 * Generic installation runtime state monitor impl.
 *
 */
public abstract class AbstractProxyInstallationRuntimeStateMonitorImpl
    implements RuntimeStateMonitor, ProxyInstallationConfigurationUpdateHandler {

    /**
     * Used only to report KPI collection failures, since getRuntimeState does not throw.
     */
    private static final Logger logger = LoggerFactory
        .getSlf4jLogger(AbstractProxyInstallationRuntimeStateMonitorImpl.class);

    /**
     * Key in the activation properties whose value is kept for registration and for error
     * messages.
     */
    private static String PROP_INSTALLATION_PROXY_INSTANCE_ID = "installationProxyInstanceId";

    private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService =
        new AtomicReference<>();

    /**
     * Set only in activate. Until then, logged errors name a null instance.
     */
    private String installationProxyInstanceId;

    /**
     * Gets the InstallationProxyConfigurationService.
     */
    protected InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
        return this.installationProxyConfigurationService.get();
    }

    private String getInstallationProxyInstanceId() {
        return this.installationProxyInstanceId;
    }

    /**
     * Turns a lookup failure into null instead of an exception. getRuntimeState then returns null
     * for that component.
     */
    private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent) {
        try {
            return getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
        } catch (PlatformManagerException e) {
            // no configuration available for this runtime component
        }
        return null;
    }

    /**
     * Returns all the kpi ids associated with the given runtime component id.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param commonProxyInstallation
     * @return The list of all kpi ids.
     * @throws PlatformManagerException
     */
    public abstract List<String> getKpiIds(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

    /**
     * Returns the display name associated with the given kpi id.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi display name.
     * @throws PlatformManagerException
     */
    public abstract String getDisplayName(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation, String kpiId) throws PlatformManagerException;

    /**
     * Returns the value associated with the given kpi id.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi value.
     * @throws PlatformManagerException
     */
    public abstract String getValue(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation,
        String kpiId) throws PlatformManagerException;

    /**
     * Returns the unit for the value associated with the given kpi id.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi unit.
     * @throws PlatformManagerException
     */
    public abstract String getUnit(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation,
        String kpiId) throws PlatformManagerException;

    /**
     * Returns the marginal value for the given kpi id, null if there is no available.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi marginal value.
     * @throws PlatformManagerException
     */
    public abstract String getMarginalValue(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation, String kpiId) throws PlatformManagerException;

    /**
     * Returns the critical value for the given kpi id, null if there is no available.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi critical value.
     * @throws PlatformManagerException
     */
    public abstract String getCriticalValue(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation, String kpiId) throws PlatformManagerException;

    /**
     * Returns the max value for the given kpi id, null if there is no available.
     *
     * @param runtimeComponentId
     * @param kpiId
     *            The kpi id.
     * @param commonProxyInstallation
     * @return The kpi max value.
     * @throws PlatformManagerException
     */
    public abstract String getMaxValue(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation,
        String kpiId) throws PlatformManagerException;

    /**
     * Never throws. A missing configuration returns null straight away. A failure while collecting
     * KPIs is logged and also returns null. An empty KPI list gives a state with no KPIs, not
     * null.
     */
    @Override
    public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent) {
        CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        if (commonProxyInstallation == null) {
            return null;
        }
        try {
            // All subclass calls get the id relative to the installation, computed once here.
            String runtimeComponentIdWithoutInstallationName = getInstallationProxyConfigurationService()
                .removeInstallationNameFromRuntimeComponentId(commonProxyInstallation.getInstallationName(),
                    runtimeComponent.getId());
            List<String> kpiIds = getKpiIds(runtimeComponentIdWithoutInstallationName, commonProxyInstallation);

            List<KpiValueDTO> kpiValues = new ArrayList<>();
            // KPIs keep the order returned by getKpiIds. A failure on any single KPI drops the
            // whole state, not just that entry.
            for (String kpiId : kpiIds) {
                KpiValueDTO kpiValue = getKpiValueForKpiId(runtimeComponentIdWithoutInstallationName,
                    commonProxyInstallation, kpiId);
                kpiValues.add(kpiValue);
            }

            RuntimeStateDTO runtimeState = new RuntimeStateDTO();
            runtimeState.setKpis(kpiValues);
            return runtimeState;
        } catch (PlatformManagerException e) {
            // The exception is built only for its message. Only that message is logged; the
            // cause's stack trace is not passed to the logger.
            PlatformManagerException e1 = new InstallationProxyException(
                AbstractProxyInstallationRuntimeStateMonitorImpl.class, e, getInstallationProxyInstanceId(),
                commonProxyInstallation.getInstallationName());
            logger.error(e1.getMessage());
        }
        return null;
    }

    /**
     * Calls each of the six subclass getters once for this KPI. Marginal, critical and max values
     * may be null when not available and are stored unchanged.
     */
    private KpiValueDTO getKpiValueForKpiId(String runtimeComponentIdWithoutInstallationName,
        CommonProxyInstallation commonProxyInstallation, String kpiId) throws PlatformManagerException {
        KpiValueDTO kpiValue = new KpiValueDTO();
        kpiValue.setId(kpiId);
        kpiValue.setDisplayName(
            getDisplayName(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        kpiValue.setValue(getValue(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        kpiValue.setUnit(getUnit(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        kpiValue.setMarginalValue(
            getMarginalValue(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        kpiValue.setCriticalValue(
            getCriticalValue(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        kpiValue
            .setMaxValue(getMaxValue(runtimeComponentIdWithoutInstallationName, commonProxyInstallation, kpiId));
        return kpiValue;
    }

    /**
     * The instance id is stored before registering, so it is already set for any error message
     * logged later. The service must already be bound.
     */
    public void activate(Map<String, String> properties) {
        this.installationProxyInstanceId = properties.get(PROP_INSTALLATION_PROXY_INSTANCE_ID);
        getInstallationProxyConfigurationService()
            .registerProxyInstallationConfigurationUpdateHandler(installationProxyInstanceId, this);
    }

    /**
     * InstallationProxyConfigurationService initialization
     *
     * @param proxyInstallationConfigurationService
     */
    public void setInstallationProxyConfigurationService(
        InstallationProxyConfigurationService proxyInstallationConfigurationService) {
        // Replaces any previously bound service unconditionally.
        this.installationProxyConfigurationService.set(proxyInstallationConfigurationService);
    }

    /**
     * InstallationProxyConfigurationService un-initialization
     *
     * @param proxyInstallationConfigurationService
     */
    public void unsetInstallationProxyConfigurationService(
        InstallationProxyConfigurationService proxyInstallationConfigurationService) {
        // Only clears the reference if it still holds this exact service, so a newer binding
        // survives a late unbind.
        this.installationProxyConfigurationService.compareAndSet(proxyInstallationConfigurationService, null);
    }

}
