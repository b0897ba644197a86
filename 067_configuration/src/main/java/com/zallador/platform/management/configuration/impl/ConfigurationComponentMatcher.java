/*
 * Fixes the generic matcher to ConfigurationManager components and adds no rules of its own; the
 * parent constructor rejects null arguments.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.configuration.spi.ConfigurationManager;

public class ConfigurationComponentMatcher extends
    AbstractConfigurationComponentMatcher<ConfigurationManager>
{
    public ConfigurationComponentMatcher(String runtimeComponentId, String configurationTypeId,
        String category)
    {
        super(runtimeComponentId, configurationTypeId, category);
    }
}
