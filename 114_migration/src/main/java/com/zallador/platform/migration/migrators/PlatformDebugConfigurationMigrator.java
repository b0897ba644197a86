/*
 * Migrates the debug configuration properties files in the profile's
 * com.zallador.platform.config.propsloader configuration folder by handing the source and
 * destination folders, install directories, version and debug file pattern to a
 * PropertyFileMigrator, then reports its result.
 */
package com.zallador.platform.migration.migrators;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.util.HashMap;

public class PlatformDebugConfigurationMigrator extends AbstractProfileMigrator
{
    private static final String MIGRATOR_ID = "Debug Configuration Platform Migrator";

    @Override
    protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException
    {
        String sourceInstallDir = getInstallationData().getSrcDir();
        String destinationInstallDir = getInstallationData().getDestDir();
        String sourceVersion = getInstallationData().getSrcVersion();

        File debugConfigurationSourceDir = new File(srcProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
        File debugConfigurationDestinationDir = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");

        // A fresh map is assigned on each run before the property migrator, which receives this
        // migrator, does its work.
        migratedFilesMap = new HashMap<>();

        PropertyFileMigrator propertyMigrator = new PropertyFileMigrator(sourceInstallDir, destinationInstallDir,
                debugConfigurationSourceDir, debugConfigurationDestinationDir, Constants.DEBUG_PATTERN, sourceVersion, this);

        boolean propertyFileMigrationResult = propertyMigrator.migratePropertiesFile();

        // The property migrator's error message is copied whatever the result.
        failureReasonMessage = propertyMigrator.getErrorMessage();
        return propertyFileMigrationResult;
    }

    @Override
    protected String getMigratorId()
    {
        return MIGRATOR_ID;
    }
}
