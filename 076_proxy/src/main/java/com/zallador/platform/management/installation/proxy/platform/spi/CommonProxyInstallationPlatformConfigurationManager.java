/*
 * Exposes the platform of a proxied installation as a read-only configuration type for
 * process-proxy runtime components. getConfigurationInstances resolves the component's
 * installation through the configuration service and lists one instance named after it.
 * loadConfiguration resolves the installation again, asks the installation proxy service for
 * platform info under the component's product id and installation name, and copies that info into
 * a CommonProxyInstallationPlatform. Both services arrive through OSGi bind and unbind callbacks
 * into atomic references, so their getters return null while unbound.
 */
package com.zallador.platform.management.installation.proxy.platform.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.installation.proxy.InstallationProxyService;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform.CommonProxyInstallationPlatform;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform.HardwareId;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform.HardwareIds;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.installation.proxy.spi.InstallationProxyConfigurationService;
import com.zallador.platform.management.inventory.spi.ProxyInstallationRuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Read-only configuration type exposing the platform of a proxy installation. Create, update and
 * delete always throw UnsupportedOperationException.
 */
// Read-only platform information of every proxied installation (process proxy components).
@org.osgi.service.component.annotations.Component(service = ConfigurationManager.class,
    property = { "runtimeComponentId=*", "configurationTypeId=COMMON-PROXY-INSTALLATION-PLATFORM" })
public class CommonProxyInstallationPlatformConfigurationManager
		implements ConfigurationManager {

	// Format template whose single %s receives the installation name, for example "Proxy
	// installation platform configuration of proxy installation 'prod1'".
	private static String INSTANCE_DESCRIPTION = "Proxy installation platform configuration of proxy installation '%s'";

	// Holds the currently bound service; the bind and unbind callbacks at the end of the class
	// write it, and every lookup reads it afresh.
	private AtomicReference<InstallationProxyService> installationProxyService = new AtomicReference<InstallationProxyService>();
	private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService = new AtomicReference<InstallationProxyConfigurationService>();

	private InstallationProxyService getInstallationProxyService() {
		return installationProxyService.get();
	}

	private InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
		return installationProxyConfigurationService.get();
	}
	
	// A PlatformManagerException becomes null here. Both callers treat null as "no installation":
	// they return an empty list or a null configuration instead of propagating the error.
	private CommonProxyInstallation getCommonProxyInstallation(RuntimeComponentEx runtimeComponent) {
		try {
			return getInstallationProxyConfigurationService().getProxyInstallationConfiguration(runtimeComponent);
		} catch (PlatformManagerException e) {
			return null;
		}
	}

	@Override
	public ConfigurationType getConfigurationType() {
		// Called on every use; createConfigurationInstance alone calls it three times to read the
		// id and the display name.
		return ConfigurationTypesFactory.createCommonProxyInstallationPlatform();
	}

	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) {
		
		// An empty list, never null, is the answer for non-proxy components and for installations
		// that cannot be resolved.
		ArrayList<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();
		
		// only for process proxy runtime components
		if (runtimeComponent.getCategory() != Category.PROCESS_PROXY) {
			return instances;
		}
		
		CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
		
		if(commonProxyInstallation == null) {
			return instances;
		}
				
		// Exactly one instance is produced per resolved installation, keyed by its installation
		// name.
		ConfigurationInstance proxyInstallationPlatformConfigurationInstance = createConfigurationInstance(runtimeComponent, commonProxyInstallation.getInstallationName());
		instances.add(proxyInstallationPlatformConfigurationInstance);
		
		return instances;
	}
	
	private ConfigurationInstance createConfigurationInstance(
			RuntimeComponentEx runtimeComponent, String installationName) {

		// Example: installation "prod1" gives the description "... installation 'prod1'" and the
		// instance id "<type id>-prod1".
		final String description = String.format(INSTANCE_DESCRIPTION, installationName);
		final String newConfigurationInstanceId = String
				.format("%s-%s", getConfigurationType().getId(), installationName);

		// The instance is tied to the runtime component's id and carries the type's id and display
		// name, so it matches the type returned by getConfigurationType.
		return ConfigurationFactory.createConfigurationInstance(newConfigurationInstanceId, 
				runtimeComponent.getId(),
				getConfigurationType().getId(), 
				getConfigurationType().getDisplayName(), 
				description, 
				null);
	}

	// The configuration instance and status arguments are not read. The component alone selects
	// the installation.
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status) throws PlatformManagerException {
		
		if (runtimeComponent.getCategory() != Category.PROCESS_PROXY) {
			return null;
		}

		// A PROCESS_PROXY component that is not a ProxyInstallationRuntimeComponentEx yields null
		// here. getConfigurationInstances has no such check.
		if (!(runtimeComponent instanceof ProxyInstallationRuntimeComponentEx)) {
			return null;
		}
		
		// A failed installation lookup is already turned into null by the helper. Any
		// PlatformManagerException thrown by this method can therefore come only from
		// getProxyPlatformInfo.
		CommonProxyInstallation commonProxyInstallation = getCommonProxyInstallation(runtimeComponent);
		
		if(commonProxyInstallation == null) {
			return null;
		}
				
		// get proxy installation platform info
		ProxyInstallationPlatform proxyInstallationPlatform = getInstallationProxyService().getProxyPlatformInfo(
				runtimeComponent.getProductId(), 
				commonProxyInstallation.getInstallationName());
				
		return createCommonProxyInstallationPlatformConfiguration(proxyInstallationPlatform);
	}
	
	// Copies host, type, code, display name, version and the CPU fields one to one. Each hardware
	// id string becomes its own HardwareId element, in source order.
	private CommonProxyInstallationPlatform createCommonProxyInstallationPlatformConfiguration(ProxyInstallationPlatform proxyInstallationPlatform) {
		
		CommonProxyInstallationPlatform commonProxyInstallationPlatform = new CommonProxyInstallationPlatform();
		commonProxyInstallationPlatform.setInstallationHost(proxyInstallationPlatform.getInstallationHost());
		commonProxyInstallationPlatform.setInstallationType(proxyInstallationPlatform.getInstallationType());
		commonProxyInstallationPlatform.setCode(proxyInstallationPlatform.getCode());
		commonProxyInstallationPlatform.setDisplayName(proxyInstallationPlatform.getDisplayName());
		commonProxyInstallationPlatform.setVersion(proxyInstallationPlatform.getVersion());
		commonProxyInstallationPlatform.setCpuArchitecture(proxyInstallationPlatform.getCpuArchitecture());
		commonProxyInstallationPlatform.setCpuCores(proxyInstallationPlatform.getCpuCores());
		commonProxyInstallationPlatform.setLogicalCpuCores(proxyInstallationPlatform.getLogicalCpuCores());
		commonProxyInstallationPlatform.setPhysicalCpuCores(proxyInstallationPlatform.getPhysicalCpuCores());
		commonProxyInstallationPlatform.setCpuType(proxyInstallationPlatform.getCpuType());
		
		// The wrapper is attached first and then filled through the list returned by its
		// getHardwareId.
		HardwareIds configurationHardwareIds = new HardwareIds();
		commonProxyInstallationPlatform.setHardwareIds(configurationHardwareIds);
		List<HardwareId> configurationHardwareIdList = configurationHardwareIds.getHardwareId();
		// No hardware ids leave the wrapper attached but with an empty list.
		for(String hardwareIdString : proxyInstallationPlatform.getHardwareIds()) {
			HardwareId hardwareId = new HardwareId();
			hardwareId.setId(hardwareIdString);
			configurationHardwareIdList.add(hardwareId);
		}
		
		return commonProxyInstallationPlatform;
	}

	// The type is read-only, so update, create and delete each throw UnsupportedOperationException
	// unconditionally.
	@Override
	public ConfigurationStatus updateConfiguration(
			RuntimeComponentEx runtimeComponent, 
			ConfigurationInstance configurationInstance, 
			Object configurationObject) {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) {

		throw new UnsupportedOperationException();
	}

	// Bind callback; the unbind method is named in the annotation.
	@org.osgi.service.component.annotations.Reference(unbind = "unsetInstallationProxyService")
	public void setInstallationProxyService(InstallationProxyService service) {
		installationProxyService.set(service);
	}

	public void unsetInstallationProxyService(InstallationProxyService service) {
		// compareAndSet clears the reference only if it still holds the service being unbound. A
		// late unbind of a replaced service therefore leaves the newer binding in place.
		installationProxyService.compareAndSet(service, null);
	}

	@org.osgi.service.component.annotations.Reference(unbind = "unsetInstallationProxyConfigurationService")
	public void setInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
		installationProxyConfigurationService.set(service);
	}

	// Same compare-and-clear rule as for the proxy service above.
	public void unsetInstallationProxyConfigurationService(InstallationProxyConfigurationService service) {
		installationProxyConfigurationService.compareAndSet(service, null);
	}
}
