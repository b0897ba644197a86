/*
 * Supplies configuration data either as a stream or as an already built object, together with its
 * character encoding.
 */
package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.InputStream;

public interface ConfigurationSource {
    public InputStream getInputStream() throws PlatformManagerException;

    public Object getConfigurationObject();

    public String getEncoding();
}
