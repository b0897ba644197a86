package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.configuration.spi.CommonProxyServerAliasesConfigurationManager;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.instance.PathResolver;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Proxy server aliases configuration manager that never creates a system
 * proxy.
 */
// The proxy aliases of a profile are the JVM proxy properties (http.proxyHost, ...) of its
// config.ini, which Equinox makes system properties.
@Component(service = ConfigurationManager.class,
		property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-PROXY", "category=PROCESS",
				"configuration=${profile}/configuration/config.ini" },
		reference = {
				@Reference(name = "InventoryService", service = InventoryService.class, bind = "setInventoryService", unbind = "unsetInventoryService"),
				@Reference(name = "PathResolver", service = PathResolver.class, bind = "setPathResolver", unbind = "unsetPathResolver") })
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
