package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Migrator for proxy configuration files (com.zallador.proxy.&lt;type&gt;.pid[-&lt;name&gt;].properties, type being http, https, ftp or socks).
 * Properties with the key "@secure.password" get their secure token transformed for the destination.
 */
public class ProxyConfigurationMigrator extends AbstractProfileMigrator {

    private static final String MIGRATOR_ID = "Proxy Configuration Migrator";

    /**
     * Matched with find(), so a name only has to contain this sequence. Group 1 is the type:
     * "com.zallador.proxy.https.pid-corp.properties" gives "https" (after "http" the next
     * character is "s", not ".", so the "https" branch is taken).
     */
    private static final Pattern PATTERN_PROXY_CONFIGURATION_FILE_NAME = Pattern.compile("com\\.zallador\\.proxy.(http|https|ftp|socks)\\.pid(?:-.*)?\\.properties");

    private static final String SECURE_PASSWORD_KEY_TOKEN = "@secure.password";

    /**
     * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#getMigratorId()
     */
    @Override
    protected String getMigratorId() {
        return MIGRATOR_ID;
    }

    @Override
    protected boolean migrateProfile(final IData migrationData, final File srcProfileDir, final File destProfileDir) throws MigrationException {
        File sourceConfigurationDirectory = new File(srcProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
        File[] sourceConfigurationFiles = sourceConfigurationDirectory.listFiles();
        // listFiles() returns null when the path is not a readable directory, so the source folder
        // has to exist before anything else is done.
        if (sourceConfigurationFiles == null) {
            throw new MigrationException("Source configuration folder can't be read from folder " + sourceConfigurationDirectory.getAbsolutePath());
        }

        List<File> sourceProxyConfigurationsList = getProxyConfigurationFiles(sourceConfigurationFiles);
        // With no source proxy files the migration succeeds without the destination folder ever
        // being read.
        if (sourceProxyConfigurationsList.size() == 0) {
            LogUtil.debug("No configuration with following pattern: [com.zallador.proxy.<type>.pid[-<name>].properties]");
            return true;
        }

        sourceProxyConfigurationsList.forEach(sourceProxyConfigurationFile -> LogUtil.debug("Source proxy configuration file is found: " + sourceProxyConfigurationFile.getName()));
        File destinationConfigurationDirectory = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
        File[] destinationConfigurationFiles = destinationConfigurationDirectory.listFiles();
        // The destination folder has to be readable too, because its existing proxy files decide
        // which types are skipped.
        if (destinationConfigurationFiles == null) {
            throw new MigrationException("Destination configuration folder can't be read. Tried to read " + destinationConfigurationDirectory.getAbsolutePath());
        }

        List<File> destinationProxyConfigurationProxyList = getProxyConfigurationFiles(destinationConfigurationFiles);
        destinationProxyConfigurationProxyList.forEach(destinationProxyConfigurationFile -> LogUtil.debug("Destination proxy configuration file is found: " + destinationProxyConfigurationFile.getName()));

        // A type present on both sides is skipped for every source file of that type, even when
        // the file names differ. One warning is logged per skipped type.
        List<String> skipProxyTypesList = getSkipProxyConfigurationTypes(sourceProxyConfigurationsList, destinationProxyConfigurationProxyList);
        skipProxyTypesList.forEach(skippedType -> LogUtil.warning("OGIMIGW0163", skippedType));

        try {
            // Returns true only when no file fails to be read or written. The first IOException
            // stops the loop, and files already written stay in place.
            migrateConfigurations(destinationConfigurationDirectory, sourceProxyConfigurationsList, skipProxyTypesList);
            return true;
        }
        catch (final IOException e) {
            LogUtil.info("OGIMIGE0152", e);
            throw new MigrationException(e);
        }
    }

    /**
     * Method returns list of configuration types of destination with given source to skip
     *
     * @param sourceProxyConfigurationsList proxy configuration list of source
     * @param destinationProxyConfigurationProxyList proxy configuration list of destination
     * @return list of types to skip
     */
    private List<String> getSkipProxyConfigurationTypes(final List<File> sourceProxyConfigurationsList, final List<File> destinationProxyConfigurationProxyList) {
        // Each shared type is listed once, whatever the number of files per type on either side.
        final List<String> typesToBeSkipped = new ArrayList<>();

        sourceProxyConfigurationsList.forEach(sourceProxyConfigurationFile -> {
            String type = getType(sourceProxyConfigurationFile);

            destinationProxyConfigurationProxyList.forEach(destinationProxyConfigurationProxyFile -> {
                if (getType(destinationProxyConfigurationProxyFile).equals(type) && !typesToBeSkipped.contains(type)) {
                    typesToBeSkipped.add(type);
                }
            });
        });

        return typesToBeSkipped;
    }

    /**
     * Method migrates proxy configurations files
     *
     * @param destinationConfigurationDirectory folder for destination configuration files
     * @param sourceProxyConfigurationsFiles proxy configurations files from source
     * @param typesToBeSkipped list of types to skip migration
     * @throws IOException throws when file can't be read or edited
     */
    private void migrateConfigurations(final File destinationConfigurationDirectory, final List<File> sourceProxyConfigurationsFiles, List<String> typesToBeSkipped) throws IOException {
        for (File sourceProxyConfigurationFile : sourceProxyConfigurationsFiles) {
            final Properties destinationProxyConfiguration;

            LogUtil.debug("Start migration of file: " + sourceProxyConfigurationFile.getName());
            // The destination file keeps the source file name in the destination folder.
            File destinationProxyConfigurationFile = new File(destinationConfigurationDirectory + File.separator + sourceProxyConfigurationFile.getName());
            LogUtil.debug("Searching for file with absolute path: " + destinationProxyConfigurationFile.getAbsolutePath());
            // Types already configured at the destination are never written, so existing
            // destination proxy settings are left untouched.
            if (!typesToBeSkipped.contains(getType(sourceProxyConfigurationFile))) {
                LogUtil.debug("Attempt to load properties and transform properties.");
                destinationProxyConfiguration = getTransformedSourceProperties(sourceProxyConfigurationFile, destinationProxyConfigurationFile);
                LogUtil.debug("Successfully transformed and loaded properties from source");
                // A false result means the target file already exists. It is left unchanged and
                // only warnings are logged.
                if (createFileWithProperties(destinationProxyConfigurationFile, destinationProxyConfiguration)) {
                    LogUtil.debug("Copying of proxy configuration file: " + sourceProxyConfigurationFile.getAbsolutePath() + " is successful");
                } else {
                    LogUtil.warning("OGIMIGW0154", destinationProxyConfigurationFile, destinationProxyConfiguration);
                    LogUtil.warning("OGIMIGW0155", sourceProxyConfigurationFile.getAbsolutePath(), getType(sourceProxyConfigurationFile));
                }
            }
        }
    }

    /**
     * Method returns string value of proxy configuration type from file name
     *
     * @param configurationProxyFile proxy configuration file
     * @return proxy configuration name as string
     */
    private String getType(final File configurationProxyFile) {
        // Callers pass only files filtered by getProxyConfigurationFiles, so a non-matching name
        // is an unchecked IllegalArgumentException rather than a skipped file.
        if (configurationProxyFile == null) {
            throw new IllegalArgumentException("Configuration proxy file is null.");
        }

        final Matcher proxyConfigurationPatternMatcher = PATTERN_PROXY_CONFIGURATION_FILE_NAME.matcher(configurationProxyFile.getName());
        if (proxyConfigurationPatternMatcher.find()) {
            return proxyConfigurationPatternMatcher.group(1);
        }

        throw new IllegalArgumentException("A non-proxy configuration file has no proxy configuration type!");
    }

    /**
     * Method returns a {@link Properties} object which is associated with properties from source but with transformed value if they had a secure token
     *
     * @param sourceProxyFile proxy configuration file from the source
     * @param destinationProxyFile proxy configuration file from the destination. This file represents where the properties should be saved
     * @return {@link Properties} object with transformed value and key if needed from source
     * @throws IOException by reading {@code sourceProxyFile}
     */
    private Properties getTransformedSourceProperties(final File sourceProxyFile, final File destinationProxyFile) throws IOException {
        final Properties destinationProxyConfigurationProperties = new Properties();
        final Properties sourceProxyConfigurationProperties = new Properties();

        try (final InputStream configurationInputStream = new FileInputStream(sourceProxyFile)) {
            sourceProxyConfigurationProperties.load(configurationInputStream);
            // stringPropertyNames() includes only entries whose key and value are both strings.
            // Keys come in no set order.
            for (final String propertyKey : sourceProxyConfigurationProperties.stringPropertyNames()) {
                final String propertyValue = sourceProxyConfigurationProperties.getProperty(propertyKey);
                // Only this exact key gets its value transformed. Every other key is copied
                // unchanged.
                if (propertyKey.equals(SECURE_PASSWORD_KEY_TOKEN)) {
                    LogUtil.debug(String.format("Trying to resolve secured property with key[%s]", propertyKey));
                    final TokenTransformer transformer = new TokenTransformer();
                    // The transformer gets both files and both installation roots, so the token
                    // can be re-issued for the destination.
                    final String resolvedSecuredValue = transformer.transform(propertyKey, propertyValue, sourceProxyFile, destinationProxyFile,
                            getInstallationData().getSrcDir(), getInstallationData().getDestDir());
                    LogUtil.debug(String.format("Resolved secured property with key[%s].", propertyKey));
                    destinationProxyConfigurationProperties.setProperty(propertyKey, resolvedSecuredValue);
                    LogUtil.info(String.format("Property key[%s] with its resolved value was added in destination proxy configuration object.", propertyKey));
                } else {
                    LogUtil.info(String.format("Property key[%s] value of [%s] was added in destination proxy configuration object.", propertyKey, propertyValue));
                    destinationProxyConfigurationProperties.setProperty(propertyKey, propertyValue);
                }
            }
        }

        return destinationProxyConfigurationProperties;
    }

    /**
     * Method creates a new file if it does not exist and fills it with properties
     *
     * @param destinationProxyFile can't be {@code null} and also can't exist yet. Existence check has to be done before calling this method
     * @param destinationProxyConfiguration can't be {@code null}
     * @return false if file already exist
     * @throws IOException if properties can't be written to file
     */
    private boolean createFileWithProperties(final File destinationProxyFile, final Properties destinationProxyConfiguration) throws IOException {
        // Never overwrites. The caller treats false as "already present", not as an error.
        if (destinationProxyFile.exists()) {
            return false;
        }

        try (final OutputStream output = new FileOutputStream(destinationProxyFile)) {
            // Properties.store writes a date comment line and no order of keys, and comments from
            // the source file are not carried over.
            destinationProxyConfiguration.store(output, null);
            LogUtil.debug(String.format("%s file was successfully created with given property object.", destinationProxyFile.getName()));
        }

        return true;
    }

    /**
     * Method checks whether array of files contains proxy configuration with following pattern: [com.zallador.proxy.<type>.pid[-<name>].properties]
     *
     * @param configurationFiles from folder which has to be filtered for matching proxy configuration file to PATTERN_PROXY_CONFIGURATION_FILE_NAME
     * @return the list with proxy configuration files
     */
    private List<File> getProxyConfigurationFiles(File[] configurationFiles) {
        // Only files whose names match the proxy pattern are kept. An empty input gives an empty
        // list.
        return Arrays.stream(configurationFiles).filter(configurationFile -> {
            final Matcher sourcePatternMatcherWithOptionalParameter = PATTERN_PROXY_CONFIGURATION_FILE_NAME.matcher(configurationFile.getName());

            if (sourcePatternMatcherWithOptionalParameter.find()) {
                LogUtil.debug("Founded source file " + configurationFile.getAbsolutePath());
                return true;
            }

            return false;
        }).collect(Collectors.toList());
    }
}
