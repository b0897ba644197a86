package com.zallador.platform.config.store;

import java.util.Map;

/**
 * Modification of any configuration entry is allowed by default.
 * Configuration stores return modifiable configurations, therefore no need to call callback method
 * for policy management trough candidates associated with loaded configurations.
 */
public interface ConfigurationFilter {

    /**
     * Filters prior creation of ManagedService or ManagedServiceFactory configuration
     *
     * @param candidate configuration candidate
     */
    void modifyConfiguration(Map<String, Object> candidate);

    /**
     * Filters prior creation of ManagedServiceFactory configuration
     * @deprecated replaced by the method {@link ConfigurationFilter#modifyConfiguration(Map)}
     */
    @Deprecated
    default boolean canModifyConfigurationEntry(Map.Entry<String, Object> entry) {
        // Permits every entry by default, so implementations that override only
        // modifyConfiguration still compile and never restrict callers that still use this method.
        return true;
    }
}
