/*
 * Describes a configuration type: its id, display texts, category and content type.
 */
package com.zallador.platform.management.common.configuration;

public interface ConfigurationType {
    public String getId();

    public String getDisplayName();

    public String getDescription();

    public Category getCategory();

    public String getContentType();
}
