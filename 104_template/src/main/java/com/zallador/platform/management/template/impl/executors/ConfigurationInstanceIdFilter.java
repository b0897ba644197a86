package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

/**
 * Filtering entity which is responsible of entity instances collection creation (exporting and configuring template entities) by
 * validating subject instance's id.
 */
public class ConfigurationInstanceIdFilter implements ConfigurationInstanceFilter {

    @Override
    public boolean accept(ConfigurationInstance configurationInstance) {
        // Rejects any instance whose id contains "config.ini" in any letter case. A null id throws
        // NullPointerException.
        return !configurationInstance.getId().toLowerCase().toLowerCase().contains("config.ini");
    }
}
