/*
 * Migrates the Tanuki Java Service Wrapper properties files of one profile by configuring a
 * CustomWrapperFileMigrator over the configuration folders of the source and destination profiles
 * and then running it. The file migrator receives the installation directories, the source
 * version, a file name pattern, a configuration factory, a mapping-files directory and this
 * migrator. After the run, its error message and migrated-files map are copied into this
 * migrator's inherited state, and its success flag becomes the result.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.migrators.cwc.CustomWrapperConfigurationContants;
import com.zallador.platform.migration.migrators.cwc.CustomWrapperConfigurationFactory;
import com.zallador.platform.migration.migrators.cwc.CustomWrapperFileMigrator;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;

/**
 * This migrator handles the file migration of the properties files intended for the Tanuki Java Service Wrapper.
 */
public class CustomWrapperConfigurationMigrator extends AbstractProfileMigrator {

    private static final String MIGRATOR_ID = "Platform Migrator for Tanuki Wrapper Custom Configuration";

    @Override
    protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {
        File cwcSourceDir = new File(srcProfileDir, Constants.PROFILE_CONFIG_FOLDER);
        File cwcTargetDir = new File(destProfileDir, Constants.PROFILE_CONFIG_FOLDER);

        // Passing this hands the file migrator a reference back to this profile migrator.
        CustomWrapperFileMigrator propertyMigrator = new CustomWrapperFileMigrator(getInstallationData().getSrcDir(),
                getInstallationData().getDestDir(),
                cwcSourceDir,
                cwcTargetDir,
                CustomWrapperConfigurationContants.CUSTOM_WRAPPER_CONFIG_FILE_PATTERN,
                getInstallationData().getSrcVersion(),
                this);
        propertyMigrator.setConfigurationFactory(new CustomWrapperConfigurationFactory());
        // Mapping files are read from the destination profile, not the source one.
        propertyMigrator.setMappingFilesDir(new File(destProfileDir, "bin/migrate/mappings/cwc"));
        // Set before migratePropertiesFile runs; subclasses change this behaviour by overriding
        // the hook below.
        propertyMigrator.setIgnoreFileExist(ignoreFileExistDuringMigration());

        boolean propertyFileMigrationResult = propertyMigrator.migratePropertiesFile();
        // Copied after the run and overwritten even on success, so the inherited
        // failureReasonMessage always reflects this profile's run.
        failureReasonMessage = propertyMigrator.getErrorMessage();
        setMigratedFilesMap(propertyMigrator.getMigratedFilesMap());

        return propertyFileMigrationResult;
    }

    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

    /**
     * Whether already existing files should be ignored during migration.
     *
     * @return true if already existing files should be ignored during migration.
     */
    protected boolean ignoreFileExistDuringMigration() {
        // Defaults to false, so existing files are not ignored unless a subclass overrides this.
        return false;
    }

}
