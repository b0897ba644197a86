/*
 * Callback through which a registered proxy instance receives a changed installation together with
 * a collection of configuration update result entries.
 */
package com.zallador.platform.management.installation.proxy.spi;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResultEntry;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;

import java.util.Collection;

public interface ProxyInstallationConfigurationUpdateHandler {
	void configurationUpdated(CommonProxyInstallation commonProxyInstallation, Collection<ConfigurationUpdateResultEntry> configurationUpdateResultEntries);
}
