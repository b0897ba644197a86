/*
 * Finds proxy installation configurations by scanning a runtime component's configuration folder
 * for files whose names begin with a fixed prefix. Each file becomes a ConfigurationInstance whose
 * id is the configuration type id, a dash and the installation name taken from the file name.
 * getCustomConfigurationInstances lists the folder and findInstallationNameInFileName extracts
 * each name. createConfigurationInstance then builds the instance with a URL pointing at the file
 * that getConfigurationFile resolves. activate records the runtime component id and sets the
 * inherited configFileName from the required "configuration" property. Loading, updating and
 * creating configurations are not supported here and throw UnsupportedOperationException.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.spi.BaseCommonConfigurationManager;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.osgi.service.component.annotations.Activate;

/**
 * Lists proxy installation configurations from files named
 * "com.zallador.proxy.installation.pid-<installationName>.properties" in the runtime component's
 * configuration folder.
 */
public class BaseProxyInstallationConfigurationManager extends BaseCommonConfigurationManager
    implements SecureConfigurationManager
{
    /**
     * Serves as the plain prefix for the directory filter and as the start of FILE_NAME_FORMAT. It
     * is not a regex, so the escaped copy in FILE_NAME_START_PATTERN must be kept in step with it.
     */
    private static final String FILE_NAME_TEMPLATE = "com.zallador.proxy.installation.pid-";

    /**
     * For example, installation "main" gives
     * "com.zallador.proxy.installation.pid-main.properties".
     */
    public final static String FILE_NAME_FORMAT = FILE_NAME_TEMPLATE + "%s.properties";

    /**
     * This is the regex form of FILE_NAME_TEMPLATE with the dots escaped. Because it is the first
     * capturing group, the installation name lands in group 2.
     */
    private static final String FILE_NAME_START_PATTERN = "(com\\.zallador\\.proxy\\.installation\\.pid-)";

    private static final String FILE_NAME_END_PATTERN = "(\\.properties)";

    /**
     * Group 1 is the prefix, group 2 is the "(.+)" name and group 3 is the ".properties" suffix.
     */
    private static final int FILE_NAME_PATTERN_INSTALLATION_NAME_GROUP = 2;

    /**
     * Set only by activate from the "runtimeComponentId" property, so it stays null until then or
     * if that property is absent.
     */
    private String runtimeComponentId;

    protected String getRuntimeComponentId()
    {
        return runtimeComponentId;
    }

    @Override
    public ConfigurationType getConfigurationType()
    {
        return ConfigurationTypesFactory.createCommonProxyInstallation();
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
        ConfigurationInstance configurationInstance, ConfigurationStatus status,
        ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
        ConfigurationInstance configurationInstance, Object configurationObject,
        ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
        Object configurationObject, ConfigurationSecurityContext securityContext)
        throws IOException, PlatformManagerException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the path without checking that the file exists. For installation "main" the result is
     * the folder joined with "com.zallador.proxy.installation.pid-main.properties".
     */
    protected File getConfigurationFile(RuntimeComponentEx runtimeComponent, String installationName)
        throws PlatformManagerException, IOException
    {
        File configurationFolderFromRuntimeComponent = getConfigurationFolder(runtimeComponent);
        String fileName = String.format(FILE_NAME_FORMAT, installationName);
        return new File(configurationFolderFromRuntimeComponent, fileName);
    }

    protected String findInstallationName(ConfigurationInstance configurationInstance)
    {
        // Reverses the id built in createConfigurationInstance: id "T-main" with type id "T"
        // yields "main". replaceAll treats the type id plus dash as a regular expression and
        // removes every occurrence, so any regex characters in the type id keep their regex
        // meaning.
        return configurationInstance.getId().replaceAll(
            configurationInstance.getConfigurationTypeId() + "-", "");
    }

    protected CommonProxyInstallation createCommonProxyInstallation(
        CommonProxyInstallation commonProxyInstallation)
    {
        // Copies only the installation name and type into a fresh object. Every other property
        // keeps the value that a new CommonProxyInstallation starts with.
        CommonProxyInstallation newCommonProxyInstallation = new CommonProxyInstallation();
        newCommonProxyInstallation.setInstallationName(commonProxyInstallation.getInstallationName());
        newCommonProxyInstallation.setInstallationType(commonProxyInstallation.getInstallationType());
        return newCommonProxyInstallation;
    }

    protected List<ConfigurationInstance> getCustomConfigurationInstances(
        RuntimeComponentEx runtimeComponent) throws PlatformManagerException, IOException
    {
        List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();
        File configurationFolder = getConfigurationFolder(runtimeComponent);
        // This is a prefix test only. Files that start with the prefix but do not end in
        // ".properties" are dropped later, when the regex finds no name.
        FilenameFilter filter = (dir, name) -> name.startsWith(FILE_NAME_TEMPLATE);
        File[] configurationFiles = configurationFolder.listFiles(filter);
        // File.listFiles returns null when the path is not a readable directory, and that case
        // yields an empty list here instead of an error.
        if (configurationFiles == null)
        {
            return configurationInstances;
        }
        for (File configurationFile : configurationFiles)
        {
            String installationName = findInstallationNameInFileName(configurationFile.getName());
            if (installationName != null && !installationName.isEmpty())
            {
                configurationInstances.add(createConfigurationInstance(runtimeComponent,
                    installationName));
            }
        }
        return configurationInstances;
    }

    protected ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent,
        String installationName) throws PlatformManagerException, IOException
    {
        URL configurationUrl = getConfigurationUrl(runtimeComponent, installationName);
        // The description is a localized message filled with the runtime component id and the type
        // id.
        String description = Resources.getMessage("SPMCFGI0064", new Object[]
            {runtimeComponent.getId(), getConfigurationType().getId()},
            BaseProxyInstallationConfigurationManager.class);
        // Example: type id "T" and installation "main" give instance id "T-main", which
        // findInstallationName turns back into "main".
        String newConfigurationInstanceId =
            String.format("%s-%s", getConfigurationType().getId(), installationName);
        return ConfigurationFactory.createConfigurationInstance(newConfigurationInstanceId,
            runtimeComponent.getId(), getConfigurationType().getId(), getConfigurationType()
                .getDisplayName(), description, configurationUrl);
    }

    private File getConfigurationFolder(RuntimeComponentEx runtimeComponent)
        throws PlatformManagerException, IOException
    {
        // The base class's resolveConfigFile result is used as the folder that holds the
        // installation files.
        return resolveConfigFile(runtimeComponent);
    }

    private URL getConfigurationUrl(RuntimeComponentEx runtimeComponent, String installationName)
        throws PlatformManagerException, IOException
    {
        return getConfigurationFile(runtimeComponent, installationName).toURI().toURL();
    }

    private String findInstallationNameInFileName(String fileName)
    {
        // The greedy "(.+)" backs off only as far as the last ".properties". A name ending in
        // "pid-a.properties.properties" therefore yields "a.properties", while one ending in
        // "pid-main.cfg" does not match and gives null.
        Pattern pattern =
            Pattern.compile(FILE_NAME_START_PATTERN + "(.+)" + FILE_NAME_END_PATTERN);
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find() && matcher.groupCount() >= FILE_NAME_PATTERN_INSTALLATION_NAME_GROUP)
        {
            return matcher.group(FILE_NAME_PATTERN_INSTALLATION_NAME_GROUP);
        }
        return null;
    }

    @Activate
    public void activate(Map<String, Object> properties) throws PlatformManagerException
    {
        // A missing "runtimeComponentId" property leaves the field null without an error, unlike
        // the "configuration" property checked next.
        runtimeComponentId = (String) properties.get("runtimeComponentId");
        Object customConfig = properties.get("configuration");
        if (null == customConfig)
        {
            throw new PlatformManagerException("SPMCFGE0193", getClass());
        }
        else if (customConfig instanceof String[] && ((String[]) customConfig).length > 0)
        {
            configFileName = ((String[]) customConfig)[0];
        }
        else
        {
            // Any non-null value that is not a non-empty String array goes through String.valueOf,
            // including an empty array.
            configFileName = String.valueOf(customConfig);
        }
    }
}
