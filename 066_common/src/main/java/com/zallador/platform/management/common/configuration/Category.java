/*
 * Contract for a configuration type's category: a stable id and a name for display.
 */
package com.zallador.platform.management.common.configuration;

public interface Category {
    public String getId();

    public String getDisplayName();
}
