package com.zallador.platform.management.installation.proxy.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

/**
 * Resolves proxy installation configurations and qualifies runtime component ids with installation
 * names. Both add and remove take the installation name as their first argument.
 */
public interface InstallationProxyConfigurationService {
	
	CommonProxyInstallation getProxyInstallationConfiguration(String runtimeComponentId, String proxyInstallationName) throws PlatformManagerException;
	CommonProxyInstallation getProxyInstallationConfiguration(RuntimeComponentEx runtimeComponent) throws PlatformManagerException;
	String addInstallationNameToRuntimeComponentId(String proxyInstallationName, String runtimeComponentId);
	String removeInstallationNameFromRuntimeComponentId(String proxyInstallationName, String runtimeComponentIdWithInstallationName);
	
	/**
	 * Handlers are registered per proxy instance id.
	 */
	void registerProxyInstallationConfigurationUpdateHandler(String installationProxyInstanceId, ProxyInstallationConfigurationUpdateHandler updateHandler);
}
