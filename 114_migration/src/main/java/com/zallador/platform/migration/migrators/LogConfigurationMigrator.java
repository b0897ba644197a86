package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.xml.sax.SAXException;

/**
 * Migrates the log4j settings from the previous product version
 *
 *
 */
public class LogConfigurationMigrator extends ParentLogMigrator {
    /**
     * The Migrator unique id.
     */
    private static final String MIGRATOR_ID = "Log Configuratuion Migrator for Platform";

    @Override
    protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException {
        return super.migrateProfile(migrationData, srcProfileDir, destProfileDir);
    }

    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

    /**
     * Gets the log configuration file from source profile.
     * @param sourceVersion
     * @return
     */
    @Override
    protected File getSourceConfigFile(String sourceVersion) {
        // Versions from 10.4 on use log4j2.properties; earlier versions use log_config.xml.
        String sourceLogConfigFileName = isLog4j2Configuration(sourceVersion) ?
                "log4j2.properties" : "log_config.xml";
        return Paths.get(
                this.sourceInstallProfileDir,
                "/configuration/logging/",
                sourceLogConfigFileName).toFile();
    }

    /**
     * Returns the log4j2.properties file of the destination profile.
     * @return target configuration file
     */
    @Override
    protected File getTargetConfigFile() {
        return Paths
                .get(destinationInstallProfileDir, "/configuration/logging/",
                        "log4j2.properties")
                .toFile();
    }

    /**
     * Compares the given platform version with 10.4
     * @param platformVersion
     * @return true if the platform version is 10.4 or higher.
     */
    @Override
    protected boolean isLog4j2Configuration(String platformVersion) {
        // Only the first two dot-separated parts are read. "10.4" and "11.0" give true; "10.3.5"
        // and a bare "10" give false. A non-numeric major part throws NumberFormatException, as
        // does a non-numeric minor part when the major part is 10.
        String[] vals = platformVersion.split("\\.");
        if (vals.length >= 2) {
            int major = Integer.parseInt(vals[0]);
            if (major > 10 || (major == 10 && Integer.parseInt(vals[1]) >= 4)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initialize the proper migrator component based on the migration flow,
     * either from an XML log configuration or from a log4j2 properties configuration.
     * @param sourceVersion
     * @return Structured detail about the component to be migrated.
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ConfigurationException
     */
    @Override
    protected LogMigratorDataSource getMigrator(String sourceVersion) throws FileNotFoundException, IOException, ConfigurationException {
        LogMigratorDataSource migrator;
        // Only an XML source moving to a log4j2 destination needs conversion. Every other pair,
        // including XML to XML, uses LogMigrator20To20DataSource.
        if (!isLog4j2Configuration(sourceVersion) && isLog4j2Configuration(getInstallationData().getDestVersion())) {
            try {
                migrator = new LogMigrator12XmlTo20PropDataSource(
                        sourceConfigFile,
                        targetConfigFile,
                        getComparableDir(getInstallationData().getSrcDir()),
                        getComparableDir(getInstallationData().getDestDir()));
            } catch (ParserConfigurationException | SAXException | IOException e) {
                LogUtil.error(e, "OGIMIGE0034", sourceConfigFile.getPath());
                failureReasonMessage = Messages.getMessage("OGIMIGE0034", sourceConfigFile.getPath());
                // Returns null with failureReasonMessage set when the XML source cannot be parsed
                // or read.
                return null;
            }
        } else {
            migrator = new LogMigrator20To20DataSource(sourceConfigFile, targetConfigFile,
                    getComparableDir(getInstallationData().getSrcDir()),
                    getComparableDir(getInstallationData().getDestDir()));
        }
        return migrator;
    }
}
