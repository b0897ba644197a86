package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

/**
 * Filter for {@link com.zallador.platform.management.common.configuration.ConfigurationInstance} entities.
 */
public interface ConfigurationInstanceFilter {

    /**
     * Check whether a specified {@code ConfigurationInstance} is accepted or not.
     * @param configurationInstance The {@code ConfigurationInstance} to be validated
     * @return Whether the specified {@code ConfigurationInstance} is accepted or not.
     */
    public boolean accept(ConfigurationInstance configurationInstance);
}
