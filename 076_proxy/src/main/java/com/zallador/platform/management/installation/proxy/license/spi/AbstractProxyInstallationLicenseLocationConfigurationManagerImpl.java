/*
 * Presents the license of a proxied installation as a license-file configuration. Listing reads
 * the key through the linked license configuration manager and writes it to a temporary file so
 * inherited helpers can derive expiry and status. It then builds one instance with Module, Status
 * and ExpirationDate properties and deletes the file afterwards. Loading returns a license
 * location with no path and the inherited license type. Service binding and activation
 * registration match the companion license manager, except that activate runs the inherited
 * activation first.
 */
package com.zallador.platform.management.installation.proxy.license.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.DefaultLicenseLocationConfigurationManager;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.installation.proxy.spi.ProxyInstallationConfigurationUpdateHandler;
import com.zallador.platform.management.inventory.spi.ProxyInstallationRuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractProxyInstallationLicenseLocationConfigurationManagerImpl extends
	DefaultLicenseLocationConfigurationManager implements ProxyInstallationConfigurationUpdateHandler {

    private static String PROP_INSTALLATION_PROXY_INSTANCE_ID = "installationProxyInstanceId";
    private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService = new AtomicReference<InstallationProxyConfigurationService>();
    /**
     * Back-link set by the companion license manager's setLicLocConfigurationManager. It stays
     * null until that happens, and listing reads keys through it.
     */
    private AbstractProxyInstallationLicenseConfigurationManagerImpl proxyInstallationLicenseConfigurationManagerImpl;

    private InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
	return installationProxyConfigurationService.get();
    }

    private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent) throws InstallationProxyException {
	CommonProxyInstallation commonProxyInstallation;
	try {
	    commonProxyInstallation = getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
	}
	catch (PlatformManagerException e) {
	    throw new InstallationProxyException("SPMIPSE0003", AbstractProxyInstallationLicenseLocationConfigurationManagerImpl.class,
		    e, runtimeComponent.getId());
	}
	return commonProxyInstallation;
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException,
	    PlatformManagerException {
	// The instance id is computed before any temporary file is created.
	String instanceId = createInstanceId(runtimeComponent);
	File licenseFile = null;

	try {
	    // The license key is written to a temporary file, which is removed again afterwards.
	    licenseFile = getLicenseKeyTempFile(runtimeComponent);

	    String description = null;
	    Calendar licenseExpiryDate = null;
	    // The description and expiry date are computed only when a temporary file exists, and stay
	    // null otherwise.
	    if (licenseFile != null) {
		description = getDescription(runtimeComponent);
		licenseExpiryDate = getLicenseExpiryDate(licenseFile);
	    }

	    Map<String, String> props = new HashMap<String, String>();
	    // The runtime component must be a ProxyInstallationRuntimeComponentEx, or this cast throws
	    // ClassCastException.
	    ProxyInstallationRuntimeComponentEx proxyInstallationRuntimeComponent = (ProxyInstallationRuntimeComponentEx) runtimeComponent;

	    props.put("Module", proxyInstallationRuntimeComponent.getProductDisplayName());
	    // The status and expiration text come from inherited helpers that work from the file and
	    // the parsed expiry date.
	    props.put("Status", getLicenseStatus(licenseFile, licenseExpiryDate));
	    props.put("ExpirationDate", getExpirationDate(licenseExpiryDate));
	    ConfigurationInstance configurationInstance = ConfigurationFactory.createConfigurationInstance(instanceId,
		    runtimeComponent.getId(), "COMMON-LICLOC", "License file",
		    description,
		    null, getLicenseFileEncoding(), props);

	    // Arrays.asList returns a fixed-size list holding the single instance.
	    return Arrays.asList(configurationInstance);
	} finally {
	    // Runs whether building succeeds or throws, so the key stays on disk only for the length
	    // of this call.
	    if (licenseFile != null) {
		licenseFile.delete();
	    }
	}
    }

    private File getLicenseKeyTempFile(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
	File file;

	CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
	String runtimeComponentId = getInstallationProxyConfigurationService().removeInstallationNameFromRuntimeComponentId(
		commonProxyInstallation.getInstallationName(), runtimeComponent.getId());
	try {
	    String licenseKey = getProxyInstallationLicenseConfigurationManagerImpl().getLicenseKeyString(runtimeComponentId,
		    commonProxyInstallation);

	    // Created in the default temporary directory, with a name starting with the full component
	    // id and a dash and ending in ".tmp".
	    file = File.createTempFile(runtimeComponent.getId() + "-", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
	    // FileWriter writes with the platform default character set.
	    BufferedWriter out = new BufferedWriter(new FileWriter(file));

	    out.write(licenseKey);
	    out.close();

	} catch (PlatformManagerException e) {
	    // Only PlatformManagerException is rewrapped here, and an IOException from creating or
	    // writing the file propagates unchanged.
	    throw new InstallationProxyException(AbstractProxyInstallationLicenseLocationConfigurationManagerImpl.class, e,
		    runtimeComponent.getId(), commonProxyInstallation.getInstallationName());
	}
	return file;
    }

    private String getDescription(RuntimeComponentEx runtimeComponent) {
	// Product "p1" gives "License file for p1".
	return String.format("%s for %s", "License file", runtimeComponent.getProductId());
    }

    private AbstractProxyInstallationLicenseConfigurationManagerImpl getProxyInstallationLicenseConfigurationManagerImpl() {
	return proxyInstallationLicenseConfigurationManagerImpl;
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
	    ConfigurationStatus status) {
	// The location is left null, and only the inherited license type is filled in.
	LicenseLocation liclocSettings = new LicenseLocation();
	liclocSettings.setLocation(null);
	liclocSettings.setType(getLicenseType());
	return liclocSettings;
    }

    public void setLicenseConfigurationManager(
	    AbstractProxyInstallationLicenseConfigurationManagerImpl proxyInstallationLicenseConfigurationManagerImpl) {

	this.proxyInstallationLicenseConfigurationManagerImpl = proxyInstallationLicenseConfigurationManagerImpl;
    }

    /**
     * Activate this component
     */
    @Override
    public void activate(Map<String, String> properties) {
	// Inherited activation runs before this object registers with the proxy service.
	super.activate(properties);

	getInstallationProxyConfigurationService().registerProxyInstallationConfigurationUpdateHandler(
		properties.get(PROP_INSTALLATION_PROXY_INSTANCE_ID), this);
    }

    public void setInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
	installationProxyConfigurationService.set(service);
    }

    public void unsetInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
	// Clears the reference only if it still holds the service being unbound.
	installationProxyConfigurationService.compareAndSet(service, null);
    }

}
