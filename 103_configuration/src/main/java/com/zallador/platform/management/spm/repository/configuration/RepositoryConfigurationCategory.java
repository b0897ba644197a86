/*
 * Defines the one configuration category used for repositories, whose id and display name are both
 * the text REPOSITORY.
 */
package com.zallador.platform.management.spm.repository.configuration;

import com.zallador.platform.management.common.configuration.Category;

/**
 * A category for repository services
 *
 */
public enum RepositoryConfigurationCategory implements Category {
    REPOSITORY("REPOSITORY");
    
    private String name;
    
    RepositoryConfigurationCategory(String name) {
        this.name = name;
    }
        
    @Override
    public String getId() {
        // Enum toString gives the constant name here, so the id is REPOSITORY.
        return toString();
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}
