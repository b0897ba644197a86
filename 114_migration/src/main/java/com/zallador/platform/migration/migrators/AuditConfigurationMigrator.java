/*
 * Migrates the audit configuration properties file from a source installation profile to a
 * destination profile by supplying file locations and a data source to the ParentLogMigrator base
 * class. Both files resolve to configuration/audit/audit_config.properties under their profile
 * directories. getMigrator reads the inherited sourceConfigFile and targetConfigFile fields, so
 * they must already hold the resolved files when it is called. The source version picks which of
 * two data source types performs the conversion.
 */
package com.zallador.platform.migration.migrators;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.commons.configuration.ConfigurationException;

/**
 * This migrator handles the audit configuration properties file located under /configuration/audit/audit_config.properties.
 *
 * The migrator migrates the source installation audit configuration to the target installation.
 */
public class AuditConfigurationMigrator extends ParentLogMigrator {

    private static final String MIGRATOR_ID = "Audit Configuration Platform Migrator";
    private static final String AUDIT_FOLDER_NAME = "audit";
    private static final String AUDIT_CONFIGURATION_FILE_NAME = "audit_config.properties";

    @Override
    protected boolean migrateProfile(final IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {

        // Delegates unchanged to the base class.
        return super.migrateProfile(migrationData, srcProfileDir, destProfileDir);
    }

    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

    @Override
    protected File getSourceConfigFile(String sourceVersion) {
        return Paths.get(sourceInstallProfileDir, Constants.PROFILE_CONFIG_FOLDER, AUDIT_FOLDER_NAME, AUDIT_CONFIGURATION_FILE_NAME).toFile();
    }

    @Override
    protected File getTargetConfigFile() {
        return Paths.get(destinationInstallProfileDir, Constants.PROFILE_CONFIG_FOLDER, AUDIT_FOLDER_NAME, AUDIT_CONFIGURATION_FILE_NAME).toFile();
    }

    @Override
    protected boolean isLog4j2Configuration(String platformVersion) {
        // Returns true for every platformVersion, so the audit file is always handled as Log4j2
        // configuration.
        return true;
    }

    @Override
    protected LogMigratorDataSource getMigrator(String sourceVersion) throws FileNotFoundException, IOException, ConfigurationException {
        // Splits on a literal dot, e.g. "10.3.0" becomes ["10", "3", "0"]; a non-numeric major or
        // minor part makes Integer.parseInt throw NumberFormatException.
        String[] vals = sourceVersion.split("\\.");
        LogMigratorDataSource migrator;
        // The length check runs first so a one-part version such as "10" takes the else branch
        // without an index error; "10.3.0" or "11.3" select the 1.2-properties converter, while
        // "10.4.0" or "9.6.0" select the 2.0-to-2.0 one.
        if (vals.length >= 2 && Integer.parseInt(vals[0]) >= 10 && Integer.parseInt(vals[1]) == 3) {
            migrator = new LogMigrator12PropTo20PropDataSource(
                    sourceConfigFile,
                    targetConfigFile,
                    getComparableDir(getInstallationData().getSrcDir()),
                    getComparableDir(getInstallationData().getDestDir()));
        } else {
            migrator = new LogMigrator20To20DataSource(
                    sourceConfigFile,
                    targetConfigFile,
                    getComparableDir(getInstallationData().getSrcDir()),
                    getComparableDir(getInstallationData().getDestDir()));
        }
        return migrator;
    }
}
