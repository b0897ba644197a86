/*
 * Contract for a proxy instance: platform info for a given installation, the product it
 * represents, and its runtime components for an installation name.
 * AbstractInstallationProxyInstanceImpl implements it by assembling subclass-supplied facts.
 */
package com.zallador.platform.management.installation.proxy.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.List;

public interface InstallationProxyInstance {

	ProxyInstallationPlatform getInstallationPlatformInfo(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;

	ProductEx getProduct() throws PlatformManagerException;
	
	List<RuntimeComponentEx> getRuntimeComponents(String proxyInstallationName) throws PlatformManagerException;
}
