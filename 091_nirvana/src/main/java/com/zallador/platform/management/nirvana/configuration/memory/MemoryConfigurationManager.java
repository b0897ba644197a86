/*
 * Maps a realm server's wrapper configuration into a MemorySettings model for the COMMON-MEMORY
 * configuration type. The component properties name Server_Common.conf under the instance bin
 * directory as the configuration and Custom_Server_Common.conf as its override. They also give a
 * regex that matches wrapper.java.additional.N entries whose value starts with -X.
 * wrapperConfigToModel reads only the initial and maximum memory properties.
 */
package com.zallador.platform.management.nirvana.configuration.memory;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import com.zallador.platform.management.configuration.common.types.memorysettings.MemorySettings;
import com.zallador.platform.management.configuration.spi.CommonMemoryConfigurationManager;
import com.zallador.platform.management.configuration.spi.WrapperConfiguration;
import com.zallador.platform.management.configuration.spi.WrapperProperty;

/**
 * Implementation of {@link CommonMemoryConfigurationManager} for Nirvana realm servers
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-MEMORY", "category=PROCESS", "configuration=${installation}/UniversalMessaging/server/${instance.name}/bin/Server_Common.conf", "overrideConfiguration=${installation}/UniversalMessaging/server/${instance.name}/bin/Custom_Server_Common.conf", "additionalPropertyRegex=(wrapper\\.java\\.additional\\.\\d+)=(-X.*)" })
public class MemoryConfigurationManager extends CommonMemoryConfigurationManager {

	@Override
	protected MemorySettings wrapperConfigToModel(WrapperConfiguration wrapperConfiguration) {
		MemorySettings memorySettings = new MemorySettings();
		// Set initial memory
		WrapperProperty initMemory = wrapperConfiguration.getProperty("wrapper.java.initmemory");
		if (initMemory != null) {
			// Integer.valueOf throws NumberFormatException for a non-integer value such as 512m; a
			// missing property leaves the init size unset.
			memorySettings.setInitSize(Integer.valueOf(initMemory.getValue()));
		}
		// Set max memory
		WrapperProperty maxMemory = wrapperConfiguration.getProperty("wrapper.java.maxmemory");
		if (maxMemory != null) {
			// Same rule as initial memory: an absent property leaves the max size unset, and
			// non-numeric text fails the parse.
			memorySettings.setMaxSize(Integer.valueOf(maxMemory.getValue()));
		}
		
		return memorySettings;
	}
}
