/*
 * Declares a single method that returns a PropertiesConfiguration, for code that needs instances
 * created on demand.
 */
package com.zallador.platform.migration.migrators;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Factory for generating PropertiesConfiguration objects.
 */
public interface PropertiesConfigurationFactory
{
    PropertiesConfiguration createPropertiesConfiguration();

}
