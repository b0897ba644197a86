package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Various helper methods used for internal
 * OSGi configuration work.
 */
public class OSGiConfigurationUtil {

    private static Logger logger = LoggerFactory.getSlf4jLogger(OSGiConfigurationUtil.class);

    /** The format which is used when creating a configuration instance id */
    private static final String COMMON_PORTS_INSTANCE_ID_FORMAT = "%s-%s";

    /** The format which is used when creating a configuration instance display name */
    private static final String COMMON_PORTS_INSTANCE_DISPLAY_NAME_FORMAT = "%s %s";

    /**
     * Relative path of the configuration directory within the profile directory.
     */
    public static final String PLATFORM_PROFILE_CONFIG_DIR_URI = "configuration";

    /**
     * Name of the properties loader directory within the profile configuration directory.
     */
    public static final String PLATFORM_PROFILE_CONFIG_PROPS_LOADER_DIR = "com.zallador.platform.config.propsloader";

    /** Valid file extension */
    private static final String VALID_CFG_FILE_EXTENSION = ".properties";

    /**
     * Returns the directory which keeps the properties configuration files of the profile:<br/>
     * PROFILE/configuration/com.zallador.platform.config.propsloader/
     *
     * @throws PlatformManagerException if the directory does not exist
     */
    public static File getProfilePropertiesConfigsDir(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        // A null component fails with IllegalArgumentException before the product is touched. The
        // directory must already exist, because nothing is created here.
        checkRuntimeComponent(runtimeComponent);
        // 1. PROFILE/configuration/
        File configurationDir = new File(runtimeComponent.getProduct().getProfileDir(), PLATFORM_PROFILE_CONFIG_DIR_URI);

        // 2. PROFILE/configuration/com.zallador.platform.config.propsloader/
        File configPropsLoaderDir = new File(configurationDir, PLATFORM_PROFILE_CONFIG_PROPS_LOADER_DIR);

        checkDir(configPropsLoaderDir, runtimeComponent);
        return configPropsLoaderDir;
    }

    /**
     * Checks the dir if it exists and then checks
     * the length of it's content.
     * Will warn if content is <=0.
     * @param dirToCheck The expected dir to check
     * @param runtimeComponent The runtime component to which this config dir is related - used for error diagnostic
     * @throws PlatformManagerException If the expected dir does not exist
     */
    private static void checkDir(File dirToCheck, RuntimeComponent runtimeComponent) throws PlatformManagerException {
        // A missing path, or one that is a regular file, is an error. An empty directory only
        // triggers a warning, so callers can still create files in it.
        if (!dirToCheck.isDirectory()) {
            throw new PlatformManagerException("SPMOGIE0027", new Object[] { runtimeComponent.getId(), dirToCheck.getAbsolutePath() }, OSGiConfigurationUtil.class);
        }
        // Warn if the directory which is supposed to contain config properties does not contain at least 1.
        File[] listFiles = dirToCheck.listFiles();
        // listFiles returns null when the directory cannot be listed, and that case is treated
        // like an empty directory.
        if ((listFiles == null) || (listFiles.length == 0)) {
            logger.warn("[SPMOGIW0028]", runtimeComponent.getId(), dirToCheck.getAbsolutePath());
        }
    }

    private static <T> void checkNotNullType(T value, String name) {
        if (null == value) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    private static void checkRuntimeComponent(RuntimeComponent runtimeComponent) {
        checkNotNullType(runtimeComponent, "runtimeComponent");
    }

    private static void checkType(String type) {
        checkNotNullType(type, "type");
    }

    private static void checkConfigurationInstance(ConfigurationInstance instance) {
        checkNotNullType(instance, "instance");
    }

    private static void checkConfigurationObject(Object configurationObject) {
        checkNotNullType(configurationObject, "configurationObject");
        // Only PortSettings is accepted. Any other type is rejected with IllegalArgumentException,
        // not PlatformManagerException.
        if (!(configurationObject instanceof PortSettings)) {
            throw new IllegalArgumentException("Unknown configuration object type. " + "Expected type is PortSettings.");
        }
    }

    /**
     * Checks if the configuration file name starts with
     * the given type id term and if file extension is valid
     *
     * @param type ConfigurationType
     * @param instance ConfigurationInstance
     * @return whether the file of the instance matches the type
     */
    public static boolean isConfigInstanceOfType(String type, ConfigurationInstance instance) throws PlatformManagerException {
        checkType(type);
        checkConfigurationInstance(instance);

        // Only the file name of the URL path matters here, and the file does not need to exist.
        File file = new File(instance.getURL().getFile());
        return filenameMatches(file, type);
    }

    /**
     * We do NOT check if the file itself exists!!!
     * We expect caller to check this and this
     * response strongly depends on this expectation.
     *
     * @param file
     * @param prefix
     * @return whether the file's name starts with the prefix and has the valid extension.
     */
    public static boolean filenameMatches(File file, String prefix) {
        // Check the name of the configuration file if it is with valid prefix and extension
        String cfgFileName = file.getName();
        // Both checks are case-sensitive. For example, "COMMON-PORTS-http.properties" matches
        // prefix "COMMON-PORTS", but "COMMON-PORTS-http.PROPERTIES" does not.
        return (cfgFileName.startsWith(prefix) && cfgFileName.endsWith(VALID_CFG_FILE_EXTENSION));
    }

    /**
     * Checks if the port number is valid.
     *
     * @param portNumber
     * @throws PlatformManagerException if the port number is invalid
     */
    public static void validatePortNumber(int portNumber) throws PlatformManagerException {
        // Both bounds are exclusive, so only 1025 through 65534 pass. The values 1024 and 65535
        // are rejected.
        if (portNumber > 1024 && portNumber < 65535) {
            return;
        }
        throw new PlatformManagerException("SPMOGIE0037", new Object[] { portNumber }, OSGiConfigurationUtil.class);
    }

    /**
     * Extracts and returns the Port from the configuration instance.
     *
     * @param runtimeComponent
     * @param configurationInstance
     * @throws PlatformManagerException if port cannot be found as expected in the configuration instance
     */
    public static Port getPort(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) throws PlatformManagerException {
        checkRuntimeComponent(runtimeComponent);
        checkConfigurationInstance(configurationInstance);
        checkConfigurationObject(configurationObject);
        return getPortFromSettings(runtimeComponent, configurationInstance, (PortSettings) configurationObject);
    }

    private static Port getPortFromSettings(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, PortSettings settings) throws PlatformManagerException {
        // The settings must hold exactly one non-null port. An empty list, several ports and a
        // null entry each have their own message key.
        List<Port> ports = settings.getPort();

        if (ports.isEmpty()) {
            // no port ?
            // That's unexpected! Exception will be thrown.
            throw createPortRelatedException("SPMOGIE0033", configurationInstance, runtimeComponent);
        }

        if (ports.size() > 1) {
            // that is more than expected. We must have only 1 single port.
            throw createPortRelatedException("SPMOGIE0035", configurationInstance, runtimeComponent);
        }

        Port port = ports.get(0);
        if (null == port) {
            // that port is null?! That's unexpected and useless. Let's throw an exception!
            throw createPortRelatedException("SPMOGIE0036", configurationInstance, runtimeComponent);
        }
        return port;
    }

    /**
     * @param configurationInstance The configuration instance which needs to be rewritten.
     * @param configInstanceProps The properties of the configuration instance.
     * @param targetFileName The name of the file to which this instance should be written.
     * @throws PlatformManagerException
     * @throws IOException
     */
    public static void writeConfiguration(ConfigurationInstance configurationInstance, Properties configInstanceProps, String targetFileName) throws PlatformManagerException, IOException {

        File originalInstanceFile = null;
        try {
            // Converting through a URI decodes escapes such as %20, which URL.getFile would leave
            // in the path.
            originalInstanceFile = java.nio.file.Paths.get(configurationInstance.getURL().toURI()).toFile();
        } catch (URISyntaxException e) {
            // As there is no reason that the URL of the instance is that far wrong this error is added to our unexpected errors!
            throw new PlatformManagerException(e);
        }

        // The target always stays in the directory of the original file, and only the name may
        // change.
        File targetInstanceFile = new File(originalInstanceFile.getParentFile(), targetFileName);
        if (!originalInstanceFile.getName().equals(targetInstanceFile.getName())) {

            /**
             * The configuration has to be moved as the target file name differs.
             */

            if (targetInstanceFile.exists()) {
                // Renaming onto an existing file is refused, so the file of another instance is
                // never overwritten.
                throw createConfigurationRelatedException("SPMOGIE0038", targetInstanceFile);
            }

            // Write the properties to the new file
            ConfigurationPropertiesTools.writeConfiguration(targetInstanceFile.toURI().toURL(), configInstanceProps);

            // The new file is written before the original is deleted. If the deletion fails, both
            // files remain and an exception is raised.
            if (!originalInstanceFile.delete()) {
                throw createConfigurationRelatedException("SPMOGIE0039", originalInstanceFile);
            }
        }

        // This line is reached both after a rename and when the name is unchanged, so the target
        // ends up holding configInstanceProps.
        ConfigurationPropertiesTools.writeConfiguration(targetInstanceFile.toURI().toURL(), configInstanceProps);
    }

    /**
     * Helper method which create {@code PlatformManagerException} with port
     * related message key, the configuration instance id and the runtime component id.
     *
     * @param messageKey message key
     * @param configurationInstance configuration instance
     * @param runtimeComponent runtimeComponent
     * @return {@code PlatformManagerException} with port related default message
     */
    private static PlatformManagerException createPortRelatedException(String messageKey, ConfigurationInstance configurationInstance, RuntimeComponent runtimeComponent) {
        return new PlatformManagerException(messageKey, new Object[] { configurationInstance.getId(), runtimeComponent.getId() }, OSGiConfigurationUtil.class);
    }

    /**
     * Helper method which create {@code PlatformManagerException} with configuration
     * related message key and path of the configuration file.
     *
     * @param messageKey message key
     * @param configurationFile configuration file
     * @return {@code PlatformManagerException} with configuration related default message
     */
    private static PlatformManagerException createConfigurationRelatedException(String messageKey, File configurationFile) {
        return new PlatformManagerException(messageKey, new Object[] { configurationFile.getAbsolutePath() }, OSGiConfigurationUtil.class);
    }

    /**
     * Creates a new configuration (properties) file of type "common ports". If the file already exists or could not be created, returns null value.
     *
     * @param runtimeComponent
     * @param configurationFileName the desired name of the configuration file
     * @throws IOException
     * @throws PlatformManagerException
     */
    public static ConfigurationInstance createNewConfiguration(RuntimeComponentEx runtimeComponent, String configurationFileName) throws IOException, PlatformManagerException {
        boolean configurationfileCreated = false;

        // Fails with PlatformManagerException if the profile properties directory does not exist.
        File newFile = new File(getProfilePropertiesConfigsDir(runtimeComponent), configurationFileName);
        // createNewFile returns false if the file appeared after the exists check, so an existing
        // file always yields null and is never reused.
        if (!newFile.exists()) {
            configurationfileCreated = newFile.createNewFile();
        }
        if (configurationfileCreated) {
            String newFileName = newFile.getName();
            // The instance is typed "COMMON-PORTS" and uses the file name as both display name and
            // description.
            return ConfigurationFactory.createConfigurationInstance(runtimeComponent, "COMMON-PORTS", newFileName, // display name
                    newFileName, newFile.toURI().toURL()); // description and location
        }
        return null;
    }

    /**
     * Creates a new configuration (property) file for the given port and returns a new prepared ConfigurationInstance.
     * If the file already exists or could not be created, returns null value.
     *
     * @param runtimeComponent
     * @param configurationFileName
     * @param port
     * @throws IOException
     * @throws PlatformManagerException
     */
    public static ConfigurationInstance createCommonPortsConfiguration(RuntimeComponentEx runtimeComponent, String configurationFileName, Port port) throws IOException,
            PlatformManagerException {

        boolean configurationfileCreated = false;
        File newFile = new File(getProfilePropertiesConfigsDir(runtimeComponent), configurationFileName);

        if (!newFile.exists()) {
            configurationfileCreated = newFile.createNewFile();
        }
        if (configurationfileCreated) {
            String protocol = port.getProtocol();
            String portAlias = port.getAlias();
            // The id and display name are derived from the port. For example, alias "main" with
            // protocol "http" gives id "COMMON-PORTS-main" and display name "HTTP main".
            return ConfigurationFactory.createConfigurationInstance(buildCommonPortsId(portAlias), runtimeComponent.getId(), "COMMON-PORTS",
                    buildCommonPortsDisplayName(protocol, portAlias), newFile.getName(), newFile.toURI().toURL()); // id, runtime component id, common ports type, display name,
                                                                                                                   // description and location
        }
        return null;
    }

    /**
     * Builds the display name of a common ports configuration instance.
     *
     * @param protocol
     * @param alias
     * @return displayname built with format "PROTOCOL ALIAS", or the protocol if protocol or alias is missing
     */
    public static String buildCommonPortsDisplayName(String protocol, String alias) {

        // If either value is missing, the result falls back to the protocol alone, which may
        // itself be null.
        if (isDisplayNameDataInComplete(protocol, alias)) {
            return protocol;
        }

        /**
         * This display name uses the protocol in capital letters.
         */
        String displayProtocolName = protocol.toUpperCase(Locale.ENGLISH);
        // Example: protocol "http" and alias "main" give "HTTP main". Locale.ENGLISH keeps the
        // upper-casing independent of the default locale, so a Turkish locale does not change "i".
        return String.format(COMMON_PORTS_INSTANCE_DISPLAY_NAME_FORMAT, displayProtocolName, alias);
    }

    /**
     * Whether the protocol or the alias is missing.
     * @param protocol
     * @param alias
     */
    private static boolean isDisplayNameDataInComplete(String protocol, String alias) {
        return ((alias == null) || (protocol == null));
    }

    /**
     * Builds the id of a common ports configuration instance.
     * Prefix is "COMMON-PORTS-"
     * @param alias
     * @return the id built from the type id and the alias
     */
    public static String buildCommonPortsId(String alias) {
        String configurationTypeId = "COMMON-PORTS";

        // A null alias is formatted as the text "null", giving "COMMON-PORTS-null".
        return String.format(COMMON_PORTS_INSTANCE_ID_FORMAT, configurationTypeId, alias);
    }

    /**
     * Deletes the file which is represented by {@code #configurationInstance}.
     *
     * @return ConfigurationStatus.DELETED or ConfigurationStatus.NOT_DELETED
     *         depending if the configuration file was deleted successfully
     * @throws PlatformManagerException if the URL of the configuration instance cannot be determined
     */
    public static ConfigurationStatus deleteConfiguration(ConfigurationInstance configurationInstance) throws PlatformManagerException {

        // A file that cannot be deleted, including one that is already gone, yields NOT_DELETED
        // instead of an exception.
        File configFile;
        try {
            configFile = Paths.get(configurationInstance.getURL().toURI()).toFile();
        } catch (URISyntaxException e) {
            throw new PlatformManagerException(e);
        }

        return configFile.delete() ? ConfigurationStatus.DELETED : ConfigurationStatus.NOT_DELETED;
    }

    /**
     * This method extracts the {@code Port} object from the passed argument.
     *
     * @param configurationObject containing the {@code PortSettings} from which we have to extract just one port
     * @return the {@code Port} object from the given {@code configurationObject}
     * @see PortSettings
     * @see Port
     */
    public static Port extractPortFromConfigurationObject(Object configurationObject) {
        checkConfigurationObject(configurationObject);
        return extractPortFromConfiguration((PortSettings) configurationObject);
    }

    /**
     * Extracts the first port from the {@code PortSettings} object.
     *
     * @param settings not null object containing {@code PortSettings}
     * @return the port object from the {@code PortSettings}
     * @see PortSettings
     */
    private static Port extractPortFromConfiguration(PortSettings settings) {
        // Unlike getPort, there is no count or null check here. An empty list throws
        // IndexOutOfBoundsException, and ports after the first are ignored.
        return settings.getPort().get(0);
    }

}
