/*
 * Describes a configuration type by its id, display name, description, category and content type.
 * These are held in a ConfigurationTypeDTO, which also defines equality, hash code and string
 * form. Both constructors fill the DTO completely, and no method here changes it afterwards.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.configuration.Category;
import com.zallador.platform.management.common.configuration.CommonConfigurationTypeCategories;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeDTO;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class ConfigurationTypeImpl implements ConfigurationType
{

    private final ConfigurationTypeDTO state;

    /**
     * Cache for toString, null until the first call.
     */
    private String stringRepresentation = null;

    public ConfigurationTypeImpl(final String id, final String displayName,
        final String description, final String contentType)
    {
        this.state = new ConfigurationTypeDTO();
        this.state.setId(id);
        this.state.setDisplayName(displayName);
        this.state.setDescription(description);
        // Without an explicit category, the type falls into the OTHER common category.
        this.state.setCategory(CommonConfigurationTypeCategories.OTHER.getCategoryDTO());
        this.state.setContentType(contentType);
    }

    public ConfigurationTypeImpl(String id, String displayName, String description,
        Category category, String contentType)
    {
        this.state = new ConfigurationTypeDTO();
        this.state.setId(id);
        this.state.setDisplayName(displayName);
        this.state.setDescription(description);
        // Copies only the category's id and display name into a new CategoryDTO. A null category
        // throws NullPointerException here.
        CategoryDTO categoryDTO = new CategoryDTO(category.getId(), category.getDisplayName());
        this.state.setCategory(categoryDTO);
        this.state.setContentType(contentType);
    }

    @Override
    public String getId()
    {
        return state.getId();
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

    public Category getCategory()
    {
        return state.getCategory();
    }

    public String getContentType()
    {
        return state.getContentType();
    }

    @Override
    public String toString()
    {
        // The DTO's text is captured once. The cached text stays accurate because no method of
        // this class changes state after construction.
        if (stringRepresentation == null)
        {
            stringRepresentation = state.toString();
        }
        return stringRepresentation;
    }

    @Override
    public int hashCode()
    {
        // Both the hash and equals rely on the DTO alone.
        return HashTools.getHashCode(new Object[] {this.state});
    }

    @Override
    public boolean equals(Object o)
    {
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
            return isLogicallyEqual((ConfigurationTypeImpl) o);
        }
    }

    private boolean isLogicallyEqual(ConfigurationTypeImpl o)
    {
        return EqualityTools.nullAgnosticEquals(this.state, o.state);
    }
}
