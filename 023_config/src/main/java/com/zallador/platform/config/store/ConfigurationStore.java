package com.zallador.platform.config.store;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Interface definition for accessing configuration properties source
 */
public interface ConfigurationStore {

    /**
     * Configuration store file PID metatype property
     */
    String CONFIG_STORE_PID = "com.zallador.config.loader.pid";
    /**
     * Configuration store file source URI configuration property metadata field
     *
     * Configuration loader / store implementations MUST provide this filed reflecting
     * the external source of the configuration into the configuration properties set supplied to ConfigAdmin
     */
    String CONFIG_SOURCE = "com.zallador.config.source";
    /**
     * Configuration store file timestamp configuration property metadata field
     *
     * Configuration loader / store implementations MUST provide this filed reflecting
     * last configuration source modification timestamp into the configuration properties set supplied to ConfigAdmin
     */
    String CONFIG_TIMESTAMP = "com.zallador.config.timestamp";

    /**
     * Enable Composite Configuration
     *
     * Configuration complement files may contain an additional configuration property specifying if the complement file
     * should be considered as a complement of its corresponding target file. If this property is completely omitted
     * the well-known heuristic considers the file as an complement. Note that the configured services in a composite
     * configuration will have ConfigurationAdmin service.pid name suffixed by '.{file_name}' to support multiplicity.
     */
    String CONFIG_ENABLED = "enabled";

    /**
     * Create configuration. Implementation will set a timestamp, modifiable marker
     * and append URI representing its location to provided configuration entity before storing it
     *
     * @param configuration with content of the configuration entity
     * @return URI pointing to the centrally managed configuration
     */
    URI create(Map<String, Object> configuration) throws IOException;

    /**
     * Retrieve centrally managed configuration from the Configuration Store
     *
     * @param configSource valid configuration source URI, usually provided by earlier call to create or list on ConfigurationStore
     * @return configuration entity with provided identifier
     * @throws java.io.FileNotFoundException thrown if there is no configuration with provided identifier
     */
    Map<String, Object> read(URI configSource) throws IOException;

    /**
     * Update configuration and increase the associated timestamp.
     *
     * @param configSource valid configuration source URI, usually provided by earlier call to create or list on ConfigurationStore
     * @param configuration Dictionary with the configuration entity content
     * @return timestamp prior the update operation
     * @throws java.io.FileNotFoundException thrown if there is no configuration with provided identifier
     */
    long update(URI configSource, Map<String, Object> configuration) throws IOException;

    /**
     * Delete configuration entity
     *
     * @param configSource valid configuration source URI, usually provided by earlier call to create or list on ConfigurationStore
     */
    void delete(URI configSource);

    /**
     * Retrieves available source config locations in Configuration Store
     *
     * @return map of configuration sources
     */
    Map<URI, Long> list() throws IOException;
}
