/*
 * Builds one shared ConfigurationType from three values that each subclass supplies: the type id,
 * the display prefix and the category prefix. Subclasses must also implement credential lookup for
 * a runtime component. getConfigurationType calls the three hooks afresh and builds a new type
 * object on every call.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

/**
 * Abstract implementation of SPM configuration type management
 * 
 */
public abstract class AbstractTypeManager implements SecureConfigurationManager {

    /**
     * @return The configuration type id
     */
    protected abstract String getConfigurationTypeId();

    /**
     * @return The configuration display prefix
     */
    protected abstract String getConfigurationDisplayPrefix();

    /**
     * @return The configuration category prefix
     */
    protected abstract String getConfigurationCategoryPrefix();

    /*
     * (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.SecureConfigurationManager#getCredentials(com.zallador.platform.management.inventory.spi.RuntimeComponentEx)
     */
    public abstract UserCredentials getCredentials( RuntimeComponentEx runtimeComponent )
            throws NirvanaSPMException;

    @Override
    public ConfigurationType getConfigurationType () {
        // The type id and display prefix are each passed twice, once as the type's own fields and
        // once to build the CategoryDTO, so the type's one category has the same id and display
        // name as the type. The content type is always XML.
        return ConfigurationFactory.createConfigurationType(getConfigurationTypeId(),
            getConfigurationDisplayPrefix(), getConfigurationCategoryPrefix(),
            new CategoryDTO(getConfigurationTypeId(), getConfigurationDisplayPrefix()),
            ConfigurationContentType.XML.value());
    }

}
