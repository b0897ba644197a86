package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSource;

import java.io.InputStream;

/**
 * Configuration source factory.
 */
public final class ConfigurationSourceFactory {

    /**
     * The private constructor keeps this holder of static factory methods from being instantiated.
     */
    private ConfigurationSourceFactory() {
    }

    /**
     * Creates a static configuration source instance.
     * 
     * @param configurationInstance the configuration instance to serialize
     * 
     * @return the static configuration source instance
     */
    public static ConfigurationSource createConfigurationSource(ConfigurationInstance configurationInstance) {
        return new ConfigurationInstanceSource(configurationInstance);
    }

    /**
     * Creates a configuration object instance.
     * 
     * @param configurationInstance the configuration instance representing the
     *                              configuration object to create
     * @param configurationObject   the configuration object to serialize
     * 
     * @return the configuration object instance
     */
    public static ConfigurationSource createConfigurationSource(ConfigurationInstance configurationInstance,
            Object configurationObject) {
        return new ConfigurationObjectSource(configurationInstance, configurationObject);
    }

    /**
     * Creates a stream based configuration source instance.
     * 
     * @param inputStream the configuration stream
     * 
     * @param encoding    the encoding for this stream
     * 
     * @return the stream based configuration source
     */
    public static ConfigurationSource createConfigurationSource(InputStream inputStream, String encoding) {
        return new ConfigurationInputStreamSource(inputStream, encoding);
    }

    /**
     * Creates an object-based configuration source instance at runtime with no
     * associated configuration instance.
     * 
     * @param configurationObject the configuration object to serialize
     * 
     * @param encoding            the encoding associated with the configuration
     *                            object
     * 
     * @return the object-based configuration source
     */
    public static ConfigurationSource createConfigurationSource(Object configurationObject, String encoding) {
        // A call with a ConfigurationInstance and a String matches both this overload and the
        // (ConfigurationInstance, Object) one, and Java rejects it as ambiguous, so cast the
        // second argument to pick one.
        return new ConfigurationObjectSource(configurationObject, encoding);
    }
}
