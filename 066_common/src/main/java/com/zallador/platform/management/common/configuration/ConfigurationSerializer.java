/*
 * Contract for turning a ConfigurationSource into text of one content type and back into an
 * object, with the configuration object class set and read through a setter and getter.
 */
package com.zallador.platform.management.common.configuration;

import java.io.IOException;

public interface ConfigurationSerializer {
    public void setConfigurationObjectClass(Class<?> configurationObjectClass);

    public Class<?> getConfigurationObjectClass();

    public String getContentType();

    public String serialize(ConfigurationSource configurationSource) throws IOException;

    public Object deserialize(ConfigurationSource configurationSource) throws IOException;
}
