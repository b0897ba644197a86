/*
 * Holds a name prefix and a list of UI metadata properties. The constructor copies the given
 * collection, getProperties exposes it read-only or as an empty list when none were given, and
 * getProperty searches that same view by key.
 */
package com.zallador.platform.management.template.composite.common.impl;

import com.zallador.platform.management.common.template.composite.UiMetadata;
import com.zallador.platform.management.common.template.composite.UiMetadataProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class UiMetadataImpl implements UiMetadata
{
    private String prefix = null;
    /**
     * Stays null when the constructor gets null; getProperties turns that into an empty list, so
     * callers never see null.
     */
    private Collection<UiMetadataProperty> properties = null;
    
    
    /**
	 * @param prefix
	 * @param properties
	 */
	public UiMetadataImpl(String prefix, Collection<UiMetadataProperty> properties)
	{
		super();
		this.prefix = prefix;
		if (null != properties)
		{
			this.properties = new ArrayList<UiMetadataProperty>(properties);
		}
	}

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.template.composite.UiMetadata#getPrefix()
     */
    @Override
    public String getPrefix()
    {
        return prefix;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.template.composite.UiMetadata#getProperties()
     */
    @Override
    public Collection<UiMetadataProperty> getProperties()
    {
    	if (null == properties)
    	{
    		return Collections.emptyList();
    	}
    	// The view wraps the internal copy, so callers can read but not add or remove properties.
    	return Collections.unmodifiableCollection(properties);
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.template.composite.UiMetadata#getProperty(java.lang.String)
     */
    @Override
    public Optional<UiMetadataProperty> getProperty(String key)
    {
        // Searches in list order and returns the first property whose key equals the argument.
        // With duplicate keys the earlier one wins, and no match or no properties gives
        // Optional.empty().
        return getProperties().stream()
            .filter(p -> p.getKey().equals(key))
            .findFirst();
    }
}
