/*
 * Holds one static, JVM-wide identifier for the custom wrapper migrator, readable and replaceable
 * through static accessors.
 */
package com.zallador.platform.migration.migrators;

/**
 * Holds parameters shared globally between migrators.
 */
public class GlobalParameters {

    /**
     * Used until setCustomWrapperMigratorIdentifier replaces it; being static, one change is seen
     * by every caller.
     */
    private static String customWrapperMigratorIdentifier = "JSWConfigurationMigrator";

    public static void setCustomWrapperMigratorIdentifier(String customWrapperMigratorIdentifier) {
        GlobalParameters.customWrapperMigratorIdentifier = customWrapperMigratorIdentifier;
    }

    public static String getCustomWrapperMigratorIdentifier() {
        return customWrapperMigratorIdentifier;
    }
}
