package com.zallador.platform.config.loader;

import java.io.IOException;
import java.net.URL;
import java.util.Set;

/**
 * Interface definition for reading configuration property files from an external storage
 */
public interface ConfigurationLoader {

    /**
     * Metatype property for configuration loader pid
     */
    String CONFIG_LOADER_PID = "com.zallador.config.loader.pid";
    /**
     * Metatype property for configuration loader description
     */
    String CONFIG_LOADER_DESCR = "com.zallador.config.loader.description";

    /**
     * Configuration property key for provided configuration sources
     */
    String CONFIG_SOURCE = "com.zallador.config.source";

    /**
     * Loads a configuration.
     * Behavior is undefined if resource could be loaded more than once or its content has changed
     *
     * @param configSource configuration source provided by findSources method
     * @return true if configuration source was loaded, false otherwise
     */

    boolean load(URL configSource) throws IOException;

    /**
     * Unloads a configuration.
     *
     * @param configSource configuration source provided by findSources method
     * @return true if configuration source was unloaded, false otherwise
     */
    boolean unload(URL configSource);

    /**
     * Retrieves coordinates of available configurations sources
     *
     * @return set of URLs representing available configuration sources
     */
    Set<URL> findSources() throws IOException;
}
