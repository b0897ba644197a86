/*
 * Fixed set of categories for common configuration types. Each constant carries a message key that
 * is resolved through Resources into its display name. getCategoryDTO combines the constant's
 * name, used as the id, with that resolved name into a CategoryDTO for transfer.
 */
package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.l10n.Resources;

/**
 * Provides enumerated list of categories for common configuration types.
 */
public enum CommonConfigurationTypeCategories {

    LOGGING("SPMCOMI0012"),
    
    PORTS("SPMCOMI0013"),
    
    DATABASE("SPMCOMI0014"),
    
    JNDI("SPMCOMI0035"),

    CLUSTER("SPMCOMI0040"),

    EMAIL("SPMCOMI0019"),

    LICENSES("SPMCOMI0021"),

    GENERAL("SPMCOMI0016"),

    OTHER("SPMCOMI0015"),

    PROPERTIES("SPMCOMI0022"),
    KEYSTORES("SPMCOMI0023"),
    TRUSTSTORES("SPMCOMI0024"),
    AUTHENTICATION("SPMCOMI0025"),
    JAASREALMS("SPMCOMI0060"),
    GROUPS("SPMCOMI0026"),
    ROLES("SPMCOMI0027"),
    USERS("SPMCOMI0028"),

    DBFUNCTION("SPMCOMI0034"),
    JMS("SPMCOMI0036"),
    MESSAGING("SPMCOMI0037"),
    LOGGERS("SPMCOMI0039"),
    VARS("SPMCOMI0038"),
    PROXY("SPMCOMI0042"),
    LDAP("SPMCOMI0050"),
    CREDENTIALS("SPMCOMI0054"),
    MEMORY("SPMCOMI0041"),
    ENDPOINTS("SPMCOMI0044"),
    JVM_OPTIONS("SPMCOMI0052"),
    JAVA_SYSTEM_PROPERTIES("SPMCOMI0056"),
    JAVA_SERVICE_WRAPPER("SPMCOMI0059"),
    INSTALLATION_PROXY("SPMCOMI0063"),
    PROXY_INSTALLATION_PLATFORM("SPMCOMI0066"),
    ;

    /**
     * Message key passed to the constructor; each constant keeps its own.
     */
    private String key = null;

    private CommonConfigurationTypeCategories(String key) {
        this.key = key;
    }

    /**
     * The id is the constant's name, e.g. JVM_OPTIONS, so renaming a constant changes the id that
     * callers see.
     */
    public String getId() {
        return this.toString();
    }

    /**
     * Resolved against this enum class on every call, not cached.
     */
    private String getDisplayName() {
        return Resources.getMessage(key, CommonConfigurationTypeCategories.class);
    }

    /**
     * Builds a new CategoryDTO on each call.
     */
    public CategoryDTO getCategoryDTO() {
        return new CategoryDTO(getId(), getDisplayName());
    }
}
