/*
 * Holds the fields of one configuration instance in a ConfigurationInstanceDTO and answers every
 * getter from it. Equality and hash code come from the DTO, so two instances built from equal
 * values are equal. toString builds its text once and caches it.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationInstanceImpl implements ConfigurationInstance
{

    /**
     * Assigned once in a constructor. equals, hashCode and every getter read only this object.
     */
    private final ConfigurationInstanceDTO state;

    /**
     * Filled lazily by toString; null means the text has not been built yet.
     */
    private String stringRepresentation;

    public ConfigurationInstanceImpl(String id, String runtimeComponentId,
        String configurationTypeId, String displayName, String description, URL url,
        String encoding)
    {
        // This form starts with a new, empty, mutable attribute map instead of one supplied by the
        // caller.
        this.state =
            new ConfigurationInstanceDTO(id, runtimeComponentId, configurationTypeId, displayName,
                description, url, encoding, new HashMap<String, String>());
    }

    public ConfigurationInstanceImpl(String id, String runtimeComponentId,
        String configurationTypeId, String displayName, String description, URL url,
        String encoding, Map<String, String> props)
    {
        // The props map is handed to the DTO as given.
        this.state =
            new ConfigurationInstanceDTO(id, runtimeComponentId, configurationTypeId, displayName,
                description, url, encoding, props);
    }

    @Override
    public String getConfigurationTypeId()
    {
        return state.getConfigurationTypeId();
    }

    @Override
    public String getId()
    {
        return state.getId();
    }

    @Override
    public String getRuntimeComponentId()
    {
        return state.getRuntimeComponentId();
    }

    @Override
    public String getDisplayName()
    {
        return state.getDisplayName();
    }

    @Override
    public String getDescription()
    {
        return state.getDescription();
    }

    @Override
    public URL getURL() throws PlatformManagerException
    {
        return state.getURL();
    }

    @Override
    public String toString()
    {
        // Built on the first call and reused afterwards. The text covers the id, display name,
        // type id and description, but not the runtime component id, URL, encoding or attributes.
        if (stringRepresentation == null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("ConfigurationInstanceImpl [");
            sb.append("id=");
            sb.append(getId());
            sb.append(", displayName=");
            sb.append(getDisplayName());
            sb.append(", configurationTypeId=");
            sb.append(getConfigurationTypeId());
            sb.append(", description=");
            sb.append(getDescription());
            sb.append(']');

            stringRepresentation = sb.toString();
        }
        return stringRepresentation;
    }

    @Override
    public String getEncoding()
    {
        return this.state.getEncoding();
    }

    @Override
    public Map<String, String> getAttributes()
    {
        return this.state.getAttributes();
    }

    @Override
    public String getAttribute(String name)
    {
        return this.state.getAttribute(name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the DTO alone, consistent with equals.
        return HashTools.getHashCode(new Object[] {this.state});
    }

    @Override
    public boolean equals(Object o)
    {
        // The class check comes first so the later cast cannot fail. Objects for which isSameClass
        // is false are never equal to this one.
        if (!EqualityTools.isSameClass(this, o))
        {
            return false;
        }
        else if (EqualityTools.isSameObject(this, o))
        {
            return true;
        }
        else
        {
            return isLogicallyEqual((ConfigurationInstanceImpl) o);
        }
    }

    private boolean isLogicallyEqual(ConfigurationInstanceImpl o)
    {
        return EqualityTools.nullAgnosticEquals(this.state, o.state);
    }
}
