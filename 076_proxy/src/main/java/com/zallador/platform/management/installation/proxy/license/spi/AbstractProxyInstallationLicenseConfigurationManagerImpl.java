/*
 * Serves the common license configuration of a proxied installation through abstract hooks that
 * read, write and delete the license key string. Each load, update or delete first resolves the
 * installation's CommonProxyInstallation through the InstallationProxyConfigurationService. It
 * then strips the installation name from the component id for the hooks and rewraps any
 * PlatformManagerException as an InstallationProxyException carrying the full id. The service is
 * bound through set/unset and must be present before activate, which registers this object as an
 * update handler. When a companion license-location manager is attached, it is given a back-link
 * so it can read keys through getLicenseKeyString.
 */
package com.zallador.platform.management.installation.proxy.license.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTOFactory;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.spi.CommonLicenseConfigurationManager;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractProxyInstallationLicenseConfigurationManagerImpl extends CommonLicenseConfigurationManager implements
	ProxyInstallationConfigurationUpdateHandler {
    /**
     * Key in the activation properties whose value names the proxy instance this handler registers
     * under.
     */
    private static String PROP_INSTALLATION_PROXY_INSTANCE_ID = "installationProxyInstanceId";

    /**
     * Held in an AtomicReference so that binding and unbinding from another thread are seen by
     * later calls without locking.
     */
    private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService = new AtomicReference<InstallationProxyConfigurationService>();

    private InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
	return installationProxyConfigurationService.get();
    }

    /**
     * Failures are rewrapped with code SPMIPSE0003 and the component id, so callers see one
     * exception type for lookup errors.
     */
    private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent) throws InstallationProxyException {

	CommonProxyInstallation commonProxyInstallation;
	try {
	    commonProxyInstallation = getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
	}
	catch (PlatformManagerException e) {
	    throw new InstallationProxyException("SPMIPSE0003", AbstractProxyInstallationLicenseConfigurationManagerImpl.class, e,
		    runtimeComponent.getId());
	}
	return commonProxyInstallation;
    }

    /**
     * Receives the id with the installation name already removed. Its result is returned by
     * loadConfiguration and is also written to a temporary file by the license-location manager.
     */
    protected abstract String getLicenseKeyString(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation)
	    throws PlatformManagerException;

    /**
     * Returning true makes updateConfiguration report PENDING_RESTART, and returning false makes
     * it report UNKNOWN.
     */
    protected abstract boolean setLicenseKeyString(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation,
	    String licenseKeyString) throws PlatformManagerException;

    /**
     * Does nothing by default, so deleteConfiguration reports CURRENT unless a subclass overrides
     * this.
     */
    protected void deleteLicenseKeyString(String runtimeComponentId, CommonProxyInstallation commonProxyInstallation)
	    throws PlatformManagerException {

    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
	    throws PlatformManagerException {
	// Always yields exactly one instance, and this method does not consult the proxy service.
	List<ConfigurationInstance> configurationInstances;
	try {
	    configurationInstances = new ArrayList<ConfigurationInstance>();
	    configurationInstances.add(ConfigurationInstanceDTOFactory.createConfigurationInstance(getCommonLicenseConfigurationInstance(
		    runtimeComponent.getId(), runtimeComponent.getProductId())));

	}
	catch (PlatformManagerException e) {
	    // Errors from building the instance are rewrapped with code SPMIPSE0004.
	    throw new InstallationProxyException("SPMIPSE0004", AbstractProxyInstallationLicenseConfigurationManagerImpl.class, e,
		    runtimeComponent.getId());
	}
	return configurationInstances;

    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance licenseConfigurationInstance,
	    ConfigurationStatus status) throws PlatformManagerException {

	CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);

	// The hooks get the id returned by the service, while the original full id is kept for error
	// messages.
	String runtimeComponentId = getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
		commonProxyInstallation.getInstallationName(), runtimeComponent.getId());
	String licenseKeyString;

	try {
	    licenseKeyString = getLicenseKeyString(runtimeComponentId, commonProxyInstallation);
	} catch (PlatformManagerException e) {
	    throw new InstallationProxyException(AbstractProxyInstallationLicenseConfigurationManagerImpl.class, e,
		    runtimeComponent.getId(), commonProxyInstallation.getInstallationName());
	}
	return licenseKeyString;
    }

    private ConfigurationInstance getCommonLicenseConfigurationInstance(String runtimeComponentId, String productId) {
	// The instance id is the product id prefixed with "COMMON-LICENSE-", so product "p1" gives
	// "COMMON-LICENSE-p1", and the type is COMMON-LICENSE.
	return ConfigurationFactory.createConfigurationInstance("COMMON-LICENSE-" + productId, runtimeComponentId, "COMMON-LICENSE",
		"Common License Configuration", "Common License Configuration", null);
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
	    ConfigurationInstance licenseConfigurationInstance, Object configurationObject) throws PlatformManagerException {

	CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
	String runtimeComponentId = getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
		commonProxyInstallation.getInstallationName(), runtimeComponent.getId());
	// A null or non-String object fails this check and is rejected before the hook runs.
	if (!(configurationObject instanceof String)) {
	    throw new InstallationProxyException(AbstractProxyInstallationLicenseConfigurationManagerImpl.class, new Exception(
		    "Configuration object is not available."), runtimeComponent.getId(), commonProxyInstallation.getInstallationName());
	}

	try {
	    return setLicenseKeyString(runtimeComponentId, commonProxyInstallation, (String) configurationObject) ? ConfigurationStatus.PENDING_RESTART
		    : ConfigurationStatus.UNKNOWN;
	} catch (PlatformManagerException e) {
	    throw new InstallationProxyException(AbstractProxyInstallationLicenseConfigurationManagerImpl.class, e,
		    runtimeComponent.getId(), commonProxyInstallation.getInstallationName());
	}
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance)
	    throws PlatformManagerException {

	CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
	String runtimeComponentId = getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
		commonProxyInstallation.getInstallationName(), runtimeComponent.getId());
	try {
	    deleteLicenseKeyString(runtimeComponentId, commonProxyInstallation);
	} catch (PlatformManagerException e) {
	    throw new InstallationProxyException(AbstractProxyInstallationLicenseConfigurationManagerImpl.class, e,
		    runtimeComponent.getId(), commonProxyInstallation.getInstallationName());

	}
	// Reached only when the delete hook did not throw.
	return ConfigurationStatus.CURRENT;
    }

    @Override
    public void setLicLocConfigurationManager(ConfigurationManager licLocConfigurationManager) {
	super.setLicLocConfigurationManager(licLocConfigurationManager);
	// Only the companion location manager type receives the back-link, and any other manager is
	// just stored by the superclass.
	if (licLocConfigurationManager instanceof AbstractProxyInstallationLicenseLocationConfigurationManagerImpl) {
	    ((AbstractProxyInstallationLicenseLocationConfigurationManagerImpl) licLocConfigurationManager)
		    .setLicenseConfigurationManager(this);
	}

    }

    /**
     * Activate this component
     */
    public void activate(Map<String, String> properties) {
	// Depends on the service having been set beforehand, and uses the instance id taken from the
	// activation properties.
	getInstallationProxyConfigurationService().registerProxyInstallationConfigurationUpdateHandler(
		properties.get(PROP_INSTALLATION_PROXY_INSTANCE_ID), this);
    }

    public void setInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
	installationProxyConfigurationService.set(service);
    }

    public void unsetInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
	// compareAndSet clears the reference only if it still holds this service, so unbinding an old
	// service after a new one was bound keeps the new one.
	installationProxyConfigurationService.compareAndSet(service, null);
    }
}
