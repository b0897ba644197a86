/*
 * Migrates logging settings from a source installation profile into the target profile's existing
 * properties file. After both files are found and the target is backed up, the target is loaded
 * and its appender, logger and filter identifiers are indexed. A version-specific data source then
 * supplies source settings, which are merged in a fixed order: static properties, appenders, root
 * logger, loggers, filters and unknown properties. The file is saved and then reordered by the
 * orderer. Subclasses pick the two files and the data source, and the instance fields carry state
 * between steps without being cleared between calls.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.util.LogMigratorOrderer;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;

public abstract class ParentLogMigrator extends AbstractProfileMigrator
{
    /**
     * Every non-empty static property written to the target, handed to the orderer once the file
     * is saved.
     */
    private PropertiesConfiguration migratedStaticProperties = new PropertiesConfiguration();
    /**
     * Every non-empty unknown property written to the target, handed to the orderer alongside the
     * static ones.
     */
    private PropertiesConfiguration migratedAdditionalProperties = new PropertiesConfiguration();
    private LogMigratorOrderer orderer = new LogMigratorOrderer();
    protected String sourceInstallProfileDir = null;
    protected String destinationInstallProfileDir = null;
    protected File sourceConfigFile = null;
    protected File targetConfigFile = null;
    /**
     * The first key that setProperty wrote while it was absent from the target; it stays null if
     * nothing new was added, and it tells the orderer where added content starts.
     */
    private String firstAddedKey = null;
    /**
     * Values of target keys containing "rootLogger.appenderRef", gathered by populateProperties.
     */
    private Set<String> targetRootLoggerAppenderRefs = new HashSet<>();
    /**
     * Maps an appender's name value to the identifier segment of its target key, so
     * "appender.file.name = FILE" gives FILE -> file; migrateAppenders also adds the identifiers
     * it generates.
     */
    private PropertiesConfiguration appenderNameToIdentifier = new PropertiesConfiguration();
    /**
     * Maps a logger's name value to its target identifier segment, filled only from the loaded
     * target.
     */
    private PropertiesConfiguration loggerNameToIdentifier = new PropertiesConfiguration();
    /**
     * Maps a filter's type value, not a name, to its target identifier segment.
     */
    private PropertiesConfiguration filterTypeToIdentifier = new PropertiesConfiguration();

    /**
     * Supplies the source settings for the given source version; called once per run, after the
     * target file has been loaded and indexed.
     */
    protected abstract LogMigratorDataSource getMigrator(String sourceVersion) throws FileNotFoundException, IOException, ConfigurationException;

    @Override
    protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException
    {
        // Absolute paths are kept in protected fields so subclasses can build file locations from
        // them.
        sourceInstallProfileDir = srcProfileDir.getAbsolutePath();
        destinationInstallProfileDir = destProfileDir.getAbsolutePath();
        boolean migrationResult = false;

        // Get the installation data
        String sourceVersion = getInstallationData().getSrcVersion();

        LogUtil.info("OGIMIGI0043", new Object[] {sourceInstallProfileDir, destinationInstallProfileDir, sourceVersion});

        // Get the names of the properties file in source and destination installation profiles
        this.sourceConfigFile = getSourceConfigFile(sourceVersion);
        targetConfigFile = getTargetConfigFile();

        // Check if there is a file in destination installation, otherwise the migration will fail
        if (targetConfigFile.exists())
        {
            // The target is checked first; a missing source records a failure message and returns
            // false.
            if (sourceConfigFile.exists())
            {
                //do backup
                if (checkFileExistAndBackitup(this.targetConfigFile.getPath()))
                {
                    // Migration runs only when the backup helper returns true, otherwise false is
                    // returned.
                    migrationResult = executeMigration(sourceVersion);
                }
            }
            else
            {
                LogUtil.error("OGIMIGE0002", new Object[] {sourceConfigFile.getPath()});
                // The localized reason is stored for the caller as well as logged.
                this.failureReasonMessage = Messages.getMessage("OGIMIGE0002", new Object[] {sourceConfigFile.getPath()});
            }
        }
        else
        {
            LogUtil.error("OGIMIGE0003", new Object[] {targetConfigFile.getPath()});
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0003", new Object[] {targetConfigFile.getPath()});
        }
        return migrationResult;
    }

    protected abstract File getSourceConfigFile(String sourceVersion);

    protected abstract File getTargetConfigFile();

    protected abstract boolean isLog4j2Configuration(String sourceVersion);

    /**
     * Loads the target file, merges the source settings into it, saves it back, and reports true
     * only if the save succeeded.
     */
    private boolean executeMigration(String sourceVersion)
    {
        boolean migrationResult = false;
        PropertiesConfiguration targetProperties = new PropertiesConfiguration();
        // With delimiter parsing off, values containing commas, such as layout patterns, stay
        // single strings instead of being split into lists.
        targetProperties.setDelimiterParsingDisabled(true);
        try (FileInputStream in = new FileInputStream(targetConfigFile))
        {
            targetProperties.load(in);
            // Must run before the migrate steps, which look identifiers up in the maps built here.
            populateProperties(targetProperties);

            LogMigratorDataSource migrator = getMigrator(sourceVersion);

            migrateStaticProperties(targetProperties, migrator);
            // Appenders go before the root logger and loggers because those steps receive
            // appenderNameToIdentifier, including identifiers generated here.
            migrateAppenders(targetProperties, migrator);
            migrateRootLogger(targetProperties, migrator);
            migrateLoggers(targetProperties, migrator);
            migrateFilters(targetProperties, migrator);
            migrateUnknownProperties(targetProperties, migrator);

            PropertiesConfiguration migratedProperties = new PropertiesConfiguration();
            migratedProperties.setDelimiterParsingDisabled(true);
            migratedProperties = targetProperties;

            if (migratedProperties != null)
            {
                try (FileOutputStream out = new FileOutputStream(targetConfigFile))
                {
                    // Overwrites the target file; the result becomes true only once the save
                    // returns.
                    migratedProperties.save(out);
                    migrationResult = true;
                }
                catch (Exception e)
                {
                    LogUtil.error(e, "OGIMIGW0038", new Object[]
                            { targetConfigFile.getPath() });
                    failureReasonMessage = Messages.getMessage("OGIMIGW0038", new Object[] { targetConfigFile.getPath() });
                    LogUtil.debug("Error on writing properties file:" + e.getMessage());
                }

                if (migrationResult)
                {
                    try
                    {
                        // Reordering happens only after a successful save, and a failure here is
                        // logged as a warning without changing the result.
                        orderer.orderMigratedProperties(firstAddedKey, targetConfigFile, migratedStaticProperties, migratedAdditionalProperties);
                    }
                    catch (Exception e)
                    {
                        LogUtil.warning("OGIMIGW0162", new Object[]
                                { targetConfigFile.getAbsolutePath(), e.getMessage() });
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Covers I/O failures while opening, loading or closing the target file and while
            // building the data source; save failures are handled above.
            LogUtil.error(e, "OGIMIGE0034", new Object[] {targetConfigFile.getPath()});
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0034", new Object[] {targetConfigFile.getPath()});
        }
        catch (Exception e)
        {
            // Any other failure, such as a ConfigurationException from loading or from
            // getMigrator, ends the run with false.
            LogUtil.error(e, "OGIMIGE0152");
            this.failureReasonMessage = Messages.getMessage("OGIMIGE0152");
        }
        return migrationResult;
    }

    /**
     * Scans every target key to build the identifier maps; the branches are tested in order, so a
     * root logger appender reference is never indexed as an appender.
     */
    private void populateProperties(PropertiesConfiguration properties)
    {
        appenderNameToIdentifier.setDelimiterParsingDisabled(true);
        loggerNameToIdentifier.setDelimiterParsingDisabled(true);
        filterTypeToIdentifier.setDelimiterParsingDisabled(true);

        for (Iterator keys = properties.getKeys(); keys.hasNext(); )
        {
            String key = keys.next().toString();
            // Delimiter parsing is off on the target, so each value is read as one string.
            String value = properties.getProperty(key).toString();

            if (key.contains("rootLogger.appenderRef"))
            {
                targetRootLoggerAppenderRefs.add(value);
            }
            else if (key.contains("appender."))
            {
                // For "appender.file.name" this gives identifier "file" and attribute "name".
                String appenderIdentifier = getIdentifier(key, "appender.");
                String appenderKeyword = getAttribute(key, "appender.");

                // Only name attributes are indexed; "appender.file.layout.type" yields attribute
                // "layout.type" and is skipped.
                if (appenderKeyword != null && "name".equals(appenderKeyword))
                {
                    appenderNameToIdentifier.setProperty(value, appenderIdentifier);
                }
            }
            else if (key.contains("logger."))
            {
                String loggerIdentifier = getIdentifier(key, "logger.");
                String loggerKeyword = getAttribute(key, "logger.");

                if (loggerKeyword != null && "name".equals(loggerKeyword))
                {
                    loggerNameToIdentifier.setProperty(value, loggerIdentifier);
                }
            }
            else if (key.contains("filter."))
            {
                String filterIdentifier = getIdentifier(key, "filter.");
                String filterKeyword = getAttribute(key, "filter.");

                // Filters are matched by their type attribute rather than a name.
                if (filterKeyword != null && "type".equals(filterKeyword))
                {
                    filterTypeToIdentifier.setProperty(value, filterIdentifier);
                }
            }
        }
    }

    /**
     * Copies the data source's static properties into the target, overwriting keys already
     * present.
     */
    private void migrateStaticProperties(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating static properties.");
        migratedStaticProperties.setDelimiterParsingDisabled(true);

        PropertiesConfiguration staticProperties = new PropertiesConfiguration();
        staticProperties.setDelimiterParsingDisabled(true);
        staticProperties = migrator.getSourceStaticProperties();

        for (Iterator<String> staticAttributes = staticProperties.getKeys(); staticAttributes.hasNext(); )
        {
            String attribute = staticAttributes.next();
            Object value = staticProperties.getProperty(attribute);

            // Null or empty source values are skipped, so they never blank out a target value.
            if (value != null && !value.toString().isEmpty())
            {
                migratedStaticProperties.setProperty(attribute, value);
                setProperty(targetProperties, attribute, value.toString());
            }
        }
        LogUtil.debug("End migrating static properties.");
    }

    /**
     * For each source appender, reuses the identifier of a target appender with the same name, or
     * generates "appender-migrated1", "appender-migrated2" and so on.
     */
    private void migrateAppenders(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating appenders.");
        int appenderIdentifierIndex = 1;
        boolean isNewAppender = false;

        for (String appenderName : migrator.getSourceAppenderNames())
        {
            Object appenderIdentifier = appenderNameToIdentifier.getProperty(appenderName);
            isNewAppender = (appenderIdentifier == null);

            if (isNewAppender)
            {
                appenderIdentifier = ("appender-migrated" + appenderIdentifierIndex);
                ++appenderIdentifierIndex;
                // Storing the generated identifier lets later steps resolve references to this
                // appender; with sources A (new) and B (target "file"), A becomes
                // appender.appender-migrated1 and B stays appender.file.
                appenderNameToIdentifier.setProperty(appenderName, appenderIdentifier);
            }

            // The full key prefix is passed to the data source, which builds the appender's keys
            // under it.
            appenderIdentifier = ("appender." + appenderIdentifier);

            LogUtil.info("Migrating appender with name " + appenderName + ".");
            PropertiesConfiguration migratedAppender = new PropertiesConfiguration();
            migratedAppender.setDelimiterParsingDisabled(true);
            migratedAppender = migrator.getMigratedAppender(appenderName, appenderIdentifier.toString());

            // A new appender gets a blank line before its block in the saved file.
            putAll(targetProperties, migratedAppender, isNewAppender);
        }
        LogUtil.debug("End migrating appenders.");
    }

    /**
     * The data source receives the appender map to translate appender references; root logger keys
     * merge without a blank line.
     */
    private void migrateRootLogger(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating root logger.");
        PropertiesConfiguration migratedRootLogger = new PropertiesConfiguration();
        migratedRootLogger.setDelimiterParsingDisabled(true);
        migratedRootLogger = migrator.getMigratedRootLogger(appenderNameToIdentifier);

        putAll(targetProperties, migratedRootLogger, false);
        LogUtil.debug("End migrating root logger.");
    }

    /**
     * Matches loggers by name as appenders are matched, but generated identifiers are not added to
     * loggerNameToIdentifier.
     */
    private void migrateLoggers(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating loggers.");
        int loggerIdentifierIndex = 1;
        boolean isNewLogger = false;

        for (String loggerName : migrator.getSourceLoggerNames())
        {
            Object loggerIdentifier = loggerNameToIdentifier.getProperty(loggerName);
            isNewLogger = (loggerIdentifier == null);

            if (isNewLogger)
            {
                loggerIdentifier = "logger-migrated" + loggerIdentifierIndex;
            }

            loggerIdentifier = ("logger." + loggerIdentifier);

            LogUtil.info("Migrating logger with name " + loggerName + ".");

            PropertiesConfiguration migratedLogger = new PropertiesConfiguration();
            migratedLogger.setDelimiterParsingDisabled(true);
            migratedLogger = migrator.getMigratedLogger(loggerName, loggerIdentifier.toString(), appenderNameToIdentifier);

            if (migratedLogger != null)
            {
                putAll(targetProperties, migratedLogger, isNewLogger);

                // The counter advances only for a new logger the data source actually returned, so
                // if new X returns null and new Y follows, Y still gets logger-migrated1.
                if (isNewLogger)
                {
                    ++loggerIdentifierIndex;
                }
            }
        }
        LogUtil.debug("End migrating loggers.");
    }

    /**
     * Merges global filters matched by type, numbering new ones "filter-migrated1",
     * "filter-migrated2" only when the data source returns them.
     */
    private void migrateFilters(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating filters.");
        int filterIdentifierIndex = 1;
        boolean isNewFilter = false;

        for (String filterType : migrator.getSourceFilterTypes())
        {
            Object filterIdentifier = filterTypeToIdentifier.getProperty(filterType);
            isNewFilter = (filterIdentifier == null);

            if (isNewFilter)
            {
                filterIdentifier = "filter-migrated" + filterIdentifierIndex;
            }

            filterIdentifier = "filter." + filterIdentifier;

            LogUtil.debug("Migrating global filter with type " + filterType + ".");

            PropertiesConfiguration migratedFilter = new PropertiesConfiguration();
            migratedFilter.setDelimiterParsingDisabled(true);
            migratedFilter = migrator.getMigratedFilter(filterType, filterIdentifier.toString());

            if (migratedFilter != null)
            {
                putAll(targetProperties, migratedFilter, isNewFilter);

                if (isNewFilter)
                {
                    ++filterIdentifierIndex;
                }
            }
        }
        LogUtil.debug("End migrating filters.");
    }

    /**
     * Copies source properties outside the known categories into the target, recording them for
     * the orderer.
     */
    private void migrateUnknownProperties(PropertiesConfiguration targetProperties, LogMigratorDataSource migrator)
    {
        LogUtil.debug("Start migrating unknown properties.");
        migratedAdditionalProperties.setDelimiterParsingDisabled(true);

        PropertiesConfiguration unknownProperties = new PropertiesConfiguration();
        unknownProperties.setDelimiterParsingDisabled(true);
        unknownProperties = migrator.getSourceUnknownProperties();

        for (Iterator<String> unknownAttributes = unknownProperties.getKeys(); unknownAttributes.hasNext(); )
        {
            String attribute = unknownAttributes.next();
            Object value = unknownProperties.getProperty(attribute);

            // As with static properties, empty values are not written.
            if (value != null && !value.toString().isEmpty())
            {
                migratedAdditionalProperties.setProperty(attribute, value);
                setProperty(targetProperties, attribute, value.toString());
            }
        }
        LogUtil.debug("End migrating unknown properties.");
    }

    /**
     * Returns the text between the prefix and the next dot, or null if there is none:
     * "appender.file.name" gives "file" and "appender.file" gives null. The prefix length is cut
     * from the start of the key.
     */
    private String getIdentifier(String key, String prefix)
    {
        String value = key.substring(prefix.length());
        int identifierEnd = value.indexOf(".");

        if (identifierEnd == -1)
        {
            return null;
        }

        return value.substring(0, identifierEnd);
    }

    /**
     * Returns everything after the first dot following the prefix: "logger.x.level" gives "level",
     * while "logger.x" and "logger.x." give null.
     */
    private String getAttribute(String key, String prefix)
    {
        String value = key.substring(prefix.length());
        int identifierEnd = value.indexOf(".");

        if (identifierEnd == -1 || identifierEnd + 1 >= value.length())
        {
            return null;
        }

        return value.substring(identifierEnd + 1);
    }

    /**
     * Writes every migrated key into the target through setProperty, so first-added tracking
     * applies.
     */
    private void putAll(PropertiesConfiguration propsConfig, PropertiesConfiguration migratedProperties, boolean isNewElement)
    {
        PropertiesConfigurationLayout layout = propsConfig.getLayout();

        boolean blankAdded = false;

        for (Iterator<String> migratedKeys = migratedProperties.getKeys(); migratedKeys.hasNext(); )
        {
            String key = migratedKeys.next();

            // Only the first key of a new element gets one blank line before it, separating the
            // new block.
            if (isNewElement && !blankAdded)
            {
                layout.setBlancLinesBefore(key, 1);
                blankAdded = true;
            }

            setProperty(propsConfig, key, migratedProperties.getProperty(key).toString());
        }
    }

    /**
     * Writes one value and records the first key that was absent beforehand; later calls never
     * change it, so the earliest new static key wins if there is one.
     */
    private void setProperty(PropertiesConfiguration props, String key, String value)
    {
        if (firstAddedKey == null && props.getProperty(key) == null)
        {
            firstAddedKey = key;
        }

        props.setProperty(key, value);
    }
}
