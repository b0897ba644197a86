package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filtering entity which is responsible of entity instances collection creation (exporting and configuring template entities) by
 * validating subject instance's type id.
 */
public class ConfigurationInstanceTypeFilter implements ConfigurationInstanceFilter {

    /**
     * Instances whose configuration type id is in this set are excluded. The set is unmodifiable,
     * so adding to it at runtime throws UnsupportedOperationException.
     */
    public static final Set<String> CONFIGURATION_TYPES_BLACK = Collections
            .unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] { "COMMON-ADMINUI", "SPM-NODEID",
                    "SIN-INTERNAL-USERS", "COMMON-JAAS", "COMMON-LOG", "COMMON-LOG4J" })));

    @Override
    public boolean accept(ConfigurationInstance configurationInstance) {
        // Matching is exact and case-sensitive, unlike the id filter.
        return !CONFIGURATION_TYPES_BLACK.contains(configurationInstance.getConfigurationTypeId());
    }
}
