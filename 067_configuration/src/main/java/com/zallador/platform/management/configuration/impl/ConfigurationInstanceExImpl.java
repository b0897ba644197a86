/*
 * Pairs a ConfigurationInstance with the ConfigurationManager that handles it, passing every
 * ConfigurationInstance method straight to the wrapped instance. Equality, hash code and string
 * form depend only on the wrapped instance. Two wrappers of equal instances are therefore equal
 * even when their managers differ.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.spi.ConfigurationInstanceEx;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.net.URL;
import java.util.Map;

/**
 * A wrapper class for {@link ConfigurationInstance}. This wrapper adds the abilities of getting
 * {@link ConfigurationManager} objects linked to the ConfigurationInstance object.
 */
public class ConfigurationInstanceExImpl implements ConfigurationInstanceEx
{
    private final ConfigurationManager configurationManager;

    private final ConfigurationInstance configurationInstance;

    /**
     * Neither argument is checked. A null instance makes every delegating getter and toString
     * throw NullPointerException.
     */
    public ConfigurationInstanceExImpl(ConfigurationInstance configurationInstance,
        ConfigurationManager configurationManager)
    {
        this.configurationInstance = configurationInstance;
        this.configurationManager = configurationManager;
    }

    @Override
    public ConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }

    @Override
    public String getConfigurationTypeId()
    {
        return configurationInstance.getConfigurationTypeId();
    }

    @Override
    public String getId()
    {
        return configurationInstance.getId();
    }

    @Override
    public String getRuntimeComponentId()
    {
        return configurationInstance.getRuntimeComponentId();
    }

    @Override
    public String getDisplayName()
    {
        return configurationInstance.getDisplayName();
    }

    @Override
    public String getDescription()
    {
        return configurationInstance.getDescription();
    }

    @Override
    public URL getURL() throws PlatformManagerException
    {
        return configurationInstance.getURL();
    }

    @Override
    public String getEncoding()
    {
        return configurationInstance.getEncoding();
    }

    @Override
    public Map<String, String> getAttributes()
    {
        return configurationInstance.getAttributes();
    }

    @Override
    public String getAttribute(String name)
    {
        return configurationInstance.getAttribute(name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the wrapped instance alone, matching equals, which ignores the manager.
        return HashTools.getHashCode(new Object[] {configurationInstance});
    }

    @Override
    public boolean equals(Object o)
    {
        // The class check runs before the cast in isLogicallyEqual, so an object of another type
        // never reaches it. The identity check skips comparing the wrapped instances when both
        // references are the same.
        return EqualityTools.isSameClass(this, o)
            && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((ConfigurationInstanceExImpl) o));
    }

    private boolean isLogicallyEqual(ConfigurationInstanceExImpl o)
    {
        return EqualityTools.nullAgnosticEquals(this.configurationInstance, o.configurationInstance);
    }

    @Override
    public String toString()
    {
        // Returns the wrapped instance's text unchanged, so log output does not show whether a
        // wrapper or the bare instance was printed.
        return configurationInstance.toString();
    }
}
