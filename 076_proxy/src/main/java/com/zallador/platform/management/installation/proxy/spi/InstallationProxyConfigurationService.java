package com.zallador.platform.management.installation.proxy.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

/**
 * Resolves proxy installation configurations and qualifies runtime component ids with installation
 * names. Note that add and remove take the installation name in opposite argument positions.
 */
public interface InstallationProxyConfigurationService {
	
	CommonProxyInstallation getProxyInstallationConfiguration(String runtimeComponentId, String proxyInstallationName) throws PlatformManagerException;
	CommonProxyInstallation getProxyInstallationConfiguration(RuntimeComponentEx runtimeComponent) throws PlatformManagerException;
	String addInstallationNameToRuntimeComponentId(String proxyInstallationName, String runtimeComponentId);
	String removeInstallationNameFromRuntimeComponentId(String runtimeComponentIdWithInstallationName, String proxyInstallationName);
	
	/**
	 * Handlers are registered per proxy instance id.
	 */
	void registerProxyInstallationConfigurationUpdateHandler(String installationProxyInstanceId, ProxyInstallationConfigurationUpdateHandler updateHandler);
}
