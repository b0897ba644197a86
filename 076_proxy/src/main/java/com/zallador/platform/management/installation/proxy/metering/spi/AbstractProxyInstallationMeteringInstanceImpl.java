/*
 * Adapts the metering interface, which is keyed by runtime component, to abstract methods that
 * take a component id stripped of its installation name plus the installation's configuration.
 * Each public method first looks up the CommonProxyInstallation through the injected configuration
 * service, then derives the shortened id with removeInstallationNameFromRuntimeComponentId and
 * delegates to the subclass. A failure in the shortening or the subclass call is rethrown as an
 * InstallationProxyException with a message code specific to that method and the installation
 * name. The configuration service must be bound before activate or any metering call, because each
 * of them uses it directly.
 */
package com.zallador.platform.management.installation.proxy.metering.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.metering.spi.MeteringInstance;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of MeteringInstance for generic proxy installations
 *
 */
public abstract class AbstractProxyInstallationMeteringInstanceImpl
    implements MeteringInstance, ProxyInstallationConfigurationUpdateHandler {

    /**
     * Key of the activation property that holds the instance id this handler registers under.
     */
    private static String PROP_INSTALLATION_PROXY_INSTANCE_ID = "installationProxyInstanceId";

    /**
     * Held in an AtomicReference so that a service bound or unbound on another thread is seen by
     * metering calls; it is null until set and again after a matching unset.
     */
    private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService = new AtomicReference<>();

    /**
     * Gets the InstallationProxyConfigurationService.
     */
    protected InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
        // Returns null while no service is bound.
        return this.installationProxyConfigurationService.get();
    }

    /**
     * A failed configuration lookup is wrapped with code SPMIPSE0003 and the full component id,
     * since no installation name is known yet.
     */
    private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent)
        throws InstallationProxyException {
        try {
            return getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0003", AbstractProxyInstallationMeteringInstanceImpl.class, e,
                runtimeComponent.getId());
        }
    }

    /**
     * Returns the value of the metering stored for the given runtime component id.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @return The metering value.
     * @throws PlatformManagerException
     */
    protected abstract long getMeteringValue(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation)
        throws PlatformManagerException;

    @Override
    public long getMeteringValue(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        // The lookup runs before the try, so a lookup failure keeps code SPMIPSE0003 and is not
        // rewrapped as SPMIPSE0005.
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            // The shortened id is computed inside the try, so a failure in the shortening or in
            // the subclass is reported with the installation name under the method's own code.
            return getMeteringValue(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0005",
                AbstractProxyInstallationMeteringInstanceImpl.class, e,
                commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Returns the configured value of the timer interval for generic installations.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     *
     * @param commonProxyInstallation
     * @return The configured value of the timer interval.
     * @throws PlatformManagerException
     */
    protected abstract long getTimerInterval(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

    @Override
    public long getTimerInterval(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        // As in the other public methods, the configuration is fetched once and reused for the
        // name stripping and the subclass call.
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            return getTimerInterval(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation);
        } catch (PlatformManagerException e) {
            // Timer-interval failures use SPMIPSE0006, which keeps them apart from the
            // metering-value failures above.
            throw new InstallationProxyException("SPMIPSE0006",
                AbstractProxyInstallationMeteringInstanceImpl.class, e,
                commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Sets the given licence metric key for generic installation component.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     *
     * @param commonProxyInstallation
     * @param licenseKey
     *            The licences metric key.
     * @throws PlatformManagerException
     */
    protected abstract void setLicenseMetricFromLicenseKey(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation, String licenseKey) throws PlatformManagerException;

    @Override
    public void setLicenseMetricFromLicenseKey(RuntimeComponentEx runtimeComponent, final String licenseMetricFromLicenseKey)
        throws PlatformManagerException {
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            // Only the component id is shortened; the license metric string is passed on to the
            // subclass as given.
            setLicenseMetricFromLicenseKey(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation, licenseMetricFromLicenseKey);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0007",
                AbstractProxyInstallationMeteringInstanceImpl.class, e,
                commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Sets the given licence metering for generic installation.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param commonProxyInstallation
     * @param metering
     *            The licences metering key.
     * @throws PlatformManagerException
     */
    protected abstract void setLicenseMeteringFromLicenseKey(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation, String metering) throws PlatformManagerException;

    @Override
    public void setLicenseMeteringFromLicenseKey(RuntimeComponentEx runtimeComponent,
        String licenseMeteringFromLicenseKey)
        throws PlatformManagerException {
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            // Only the component id is shortened; the metering string is passed on to the subclass
            // as given.
            setLicenseMeteringFromLicenseKey(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation, licenseMeteringFromLicenseKey);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0008",
                AbstractProxyInstallationMeteringInstanceImpl.class, e, commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Gets the licence metric key for generic installation component.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param commonProxyInstallation
     * @return The given licence metric, null if not applicable.
     * @throws PlatformManagerException
     */
    protected abstract String getLicenseMetric(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

    @Override
    public String getLicenseMetric(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            // Whatever the subclass returns is passed back, including null when no metric applies.
            return getLicenseMetric(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0009",
                AbstractProxyInstallationMeteringInstanceImpl.class, e,
                commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Gets the licence metering for generic installation component.
     *
     * @param runtimeComponentId
     *            The runtime component id.
     * @param commonProxyInstallation
     * @return The given licence metering, <code>null</code> if not applicable.
     * @throws PlatformManagerException
     */
    protected abstract String getLicenseMetering(String runtimeComponentId,
        CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

    @Override
    public String getLicenseMetering(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        final CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
        try {
            // Whatever the subclass returns is passed back, including null when no metering
            // applies.
            return getLicenseMetering(
                getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
                    commonProxyInstallation.getInstallationName(), runtimeComponent.getId()),
                commonProxyInstallation);
        } catch (PlatformManagerException e) {
            throw new InstallationProxyException("SPMIPSE0010",
                AbstractProxyInstallationMeteringInstanceImpl.class, e,
                commonProxyInstallation.getInstallationName());
        }
    }

    /**
     * Registers this object as the configuration update handler for the instance id from the
     * properties; if the property is absent, null is passed as the id.
     */
    public void activate(Map<String, String> properties) {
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
        // Replaces any service bound earlier.
        this.installationProxyConfigurationService.set(installationProxyConfigurationService);
    }

    /**
     * InstallationProxyConfigurationService un-initialization
     *
     * @param installationProxyConfigurationService
     */
    public void unsetInstallationProxyConfigurationService(
        InstallationProxyConfigurationService installationProxyConfigurationService) {
        // compareAndSet clears the reference only if the service being unbound is still the one
        // held, so an unbind that arrives after a newer bind leaves the newer service in place.
        this.installationProxyConfigurationService.compareAndSet(installationProxyConfigurationService, null);
    }
}
