package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.configuration.spi.CommonProxyServerAliasesConfigurationManager;

/**
 * Proxy server aliases configuration manager that never creates a system
 * proxy.
 */
public class ProxyServerAliasesConfigurationManager extends
		CommonProxyServerAliasesConfigurationManager {

	/**
	 * Returning false for every protocol keeps the base class from ever creating a system proxy.
	 */
	@Override
	protected boolean createSystemProxy(
			final CommonProxyServerAliasesConfigurationManager.PROTOCOL protocol) {
		return false;
	}

}
