package com.zallador.platform.management.nirvana.configuration.memory;

import com.zallador.platform.management.configuration.common.types.memorysettings.MemorySettings;
import com.zallador.platform.management.configuration.spi.CommonMemoryConfigurationManager;
import com.zallador.platform.management.configuration.spi.WrapperConfiguration;
import com.zallador.platform.management.configuration.spi.WrapperProperty;

/**
 * Implementation of {@link CommonMemoryConfigurationManager} for Nirvana realm servers
 */
public class MemoryConfigurationManager extends CommonMemoryConfigurationManager {

	@Override
	protected MemorySettings wrapperConfigToModel(WrapperConfiguration wrapperConfiguration) {
		MemorySettings memorySettings = new MemorySettings();
		// Set initial memory
		WrapperProperty initMemory = wrapperConfiguration.getProperty("wrapper.java.initmemory");
		// A missing property leaves the setting unset. A value that is not a plain integer makes
		// Integer.valueOf throw NumberFormatException.
		if (initMemory != null) {
			memorySettings.setInitSize(Integer.valueOf(initMemory.getValue()));
		}
		// Set max memory
		WrapperProperty maxMemory = wrapperConfiguration.getProperty("wrapper.java.maxmemory");
		// The same rule applies as for the initial memory.
		if (maxMemory != null) {
			memorySettings.setMaxSize(Integer.valueOf(maxMemory.getValue()));
		}
		
		return memorySettings;
	}
}
