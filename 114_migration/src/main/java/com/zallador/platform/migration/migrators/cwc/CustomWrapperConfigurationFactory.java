/*
 * Implements PropertiesConfigurationFactory by returning a new CustomWrapperConfiguration on each
 * call. Files loaded through it keep comma-containing values whole and keep their #include lines.
 */
package com.zallador.platform.migration.migrators.cwc;

import com.zallador.platform.migration.migrators.PropertiesConfigurationFactory;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Creates the configurations of the service wrapper's files.
 */
public class CustomWrapperConfigurationFactory implements PropertiesConfigurationFactory {

	@Override
	public PropertiesConfiguration createPropertiesConfiguration() {
		return new CustomWrapperConfiguration();
	}
}
