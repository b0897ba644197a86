/*
 * Keeps each proxy setting as a properties file named after its protocol in the folder returned by
 * resolveConfigFile, and converts those files to and from Proxy objects. An instance id is
 * "COMMON-PROXY-" plus the upper-cased protocol, and the file name holds the lower-cased protocol,
 * so ids and files map onto each other in both directions. activate must run first to set
 * configFileName from the component's "configuration" property. Listing scans the folder by name
 * prefix, loading reads a file into a Proxy, creating and updating write through createConfig, and
 * deleting removes the file. Two dynamically bound services are held in atomic references and are
 * null while unbound.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;
import com.zallador.platform.management.configuration.tools.SecureTokenHelper;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.plm.sd.introspect.InstallerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This class represents configuration manager which can store and load proxy configurations.
 *
 * @see BaseCommonConfigurationManager
 * @see SecureConfigurationManager
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonPlatformProxyConfigurationManager extends BaseCommonConfigurationManager
        implements SecureConfigurationManager
{

    /**
     * Proxy configuration file name template.
     */
    private static final String FILE_NAME_TEMPLATE = "com.zallador.proxy.";

    /**
     * Proxy configuration file name format.
     */
    private static final String FILE_NAME_FORMAT = FILE_NAME_TEMPLATE + "%s.pid.properties";

    /**
     * Configuration instance id template.
     */
    private static final String INSTANCE_ID_TEMPLATE = "COMMON-PROXY-";

    /**
     * Property for proxy type name.
     */
    private static final String PROP_TYPE = "type";

    /**
     * Property for proxy host name.
     */
    private static final String PROP_HOST = "host";

    /**
     * Property for proxy port.
     */
    private static final String PROP_PORT = "port";

    /**
     * Property for proxy user name.
     */
    private static final String PROP_USER = "user";

    /**
     * Property for proxy password.
     */
    private static final String PROP_PASSWORD = "@secure.password";

    /**
     * Property for non proxy hosts.
     */
    private static final String PROP_NON_PROXY_HOSTS = "nonProxyHosts";

    // Joins the existing non-proxy hosts and the installer's resolved hostname in the
    // three-argument createConfiguration.
    private static final String NON_PROXY_HOSTS_DELIMITER = "|";

    /**
     * Resolved hostname.
     */
    private static final String HOSTNAME_PROPERTY = "hostname";

    /**
     * JMX connector factory service singleton service.
     */
    private AtomicReference<JmxConnectorFactoryService> jmxConnectorService = new AtomicReference<JmxConnectorFactoryService>();

    // Read in the three-argument createConfiguration without a null check, so that path needs the
    // installer service bound.
    private final AtomicReference<InstallerService> installerServiceRef =
            new AtomicReference<InstallerService>();

    // Supplies the id, display name and description set on every instance built in
    // getConfigurationInstances and createConfig.
    @Override
    public ConfigurationType getConfigurationType()
    {
        return ConfigurationTypesFactory.createCommonProxy();
    }

    /**
     * Called on component activation.
     *
     * @param properties activation context.
     * @throws PlatformManagerException if no configuration is given.
     */
    @Activate
    public void activate(Map<String, Object> properties) throws PlatformManagerException
    {
        // The component cannot start without this property; it may be a String array or any other
        // object.
        Object customConfig = properties.get("configuration");
        if (null == customConfig) throw new PlatformManagerException("SPMCFGE0193", CommonPlatformProxyConfigurationManager.class);
        // Sets the configFileName field held by the base class.
        configFileName = getConfigFileName(customConfig);
    }

    // A non-empty String array gives its first element, so {"a.cfg", "b.cfg"} gives "a.cfg"; any
    // other value, including an empty array, is turned into text by String.valueOf.
    private String getConfigFileName(Object customConfig)
    {
        if (customConfig instanceof String[] && ((String[])customConfig).length>0)
        {
            return ((String[])customConfig)[0];
        }
        return String.valueOf(customConfig);
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException
    {
        ArrayList<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();
        // The folder that holds one properties file per proxy protocol.
        File propsFolder = resolveConfigFile(runtimeComponent);
        // iterate over files containing proxy config
        File[] files = propsFolder.listFiles(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String name)
            {
                // Only the prefix is checked, so every file whose name starts with it becomes an
                // instance, whatever its suffix.
                return name.startsWith(FILE_NAME_TEMPLATE);
            }
        });
        // File.listFiles returns null when the folder is not a directory or cannot be read, and
        // the method then returns an empty list.
        if (files != null)
        {
            for (File file : files)
            {
                // The id is the prefix plus the upper-cased type, e.g.
                // "com.zallador.proxy.http.pid.properties" gives "COMMON-PROXY-HTTP";
                // resolveConfigFile lower-cases the alias again to find the same file.
                String type = getTypeFromFileName(file.getName()).toUpperCase(Locale.getDefault());

                // The instance points at the file's URL, so callers can reach the file that backs
                // it.
                instances.add(
                        ConfigurationFactory.createConfigurationInstance(INSTANCE_ID_TEMPLATE + type,
                                runtimeComponent.getId(),
                                getConfigurationType().getId(),
                                getConfigurationType().getDisplayName(),
                                getConfigurationType().getDescription(),
                                file.toURI().toURL(),
                                CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
            }
        }
        return instances;
    }

    /**
     * Drops the prefix and everything from the next dot, so
     * "com.zallador.proxy.https.pid.properties" gives "https"; a name without the prefix is
     * returned unchanged.
     */
    private String getTypeFromFileName(String fileName)
    {
        if (fileName.startsWith(FILE_NAME_TEMPLATE))
        {
            fileName = fileName.substring(FILE_NAME_TEMPLATE.length());
            int dotIndex = fileName.indexOf('.');
            if (dotIndex > -1)
            {
                fileName = fileName.substring(0, dotIndex);
            }
        }
        return fileName;
    }

    // Without a security context creation always fails; proxies are created only through the
    // overload that takes one.
    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
            throws PlatformManagerException
    {
        throw new PlatformManagerException("SPMCFGE0216", CommonPlatformProxyConfigurationManager.class);
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext)
            throws IOException, PlatformManagerException
    {
        // For example, the id "COMMON-PROXY-HTTP" passes the check and leaves the alias "HTTP".
        String alias = configurationInstance.getId();
        if (!alias.contains(INSTANCE_ID_TEMPLATE)) throw new PlatformManagerException("SPMCFGE0197", this);
        alias = alias.substring(INSTANCE_ID_TEMPLATE.length());

        // resolveConfigFile lower-cases the alias, so "HTTP" resolves to
        // com.zallador.proxy.http.pid.properties.
        File configFile = resolveConfigFile(runtimeComponent, alias);
        if (!configFile.exists())
        {
            throw new PlatformManagerException("SPMCFGE0209", this);
        }

        Properties proxyProps = new Properties();
        try (InputStream is = new FileInputStream(configFile))
        {
            proxyProps.load(is);
        }

        Proxy result = new Proxy();
        result.setAlias(alias.toUpperCase(Locale.getDefault()));
        // Every loaded proxy is reported as enabled; the file has no enabled key.
        result.setEnabled(Boolean.TRUE);
        result.setHost(proxyProps.getProperty(PROP_HOST));
        String port = proxyProps.getProperty(PROP_PORT);
        // Integer.valueOf throws NumberFormatException when the stored port is not a decimal
        // integer.
        if (port != null) result.setPort(Integer.valueOf(port));
        String type = proxyProps.getProperty(PROP_TYPE);
        if (type != null)
        {
            // For example, " https" becomes "HTTPS"; createConfig writes the type back in lower
            // case.
            type = type.trim().toUpperCase(Locale.getDefault());
            result.setProtocol(type);
        }
        String userName = proxyProps.getProperty(PROP_USER);
        // A password is read only when a user name is present in the file.
        if (userName != null)
        {
            result.setUsername(userName);
            String password = proxyProps.getProperty(PROP_PASSWORD);
            if (password != null)
            {
                // The stored password is passed with the JMX connector service and the security
                // context to SecureTokenHelper, and its result is what the Proxy carries; the
                // two-argument loadConfiguration passes a null context.
                String encryptedPass = SecureTokenHelper.encryptSecureHandlePassword(getJMXConnectorService(), runtimeComponent, password, securityContext);
                result.setPassword(encryptedPass);
            }
        }
        // Left null when the file has no nonProxyHosts key.
        result.setNonProxyHosts(proxyProps.getProperty(PROP_NON_PROXY_HOSTS));

        return result;
    }

    // Writes one file per protocol and returns an instance whose id matches what
    // getConfigurationInstances would build for that file.
    private ConfigurationInstance createConfig(Proxy proxySettings, RuntimeComponentEx runtimeComponent, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {

        // The protocol selects the file, so "HTTP" writes com.zallador.proxy.http.pid.properties
        // and replaces any earlier proxy with the same protocol; a null protocol throws
        // NullPointerException here.
        String protocol = proxySettings.getProtocol().toLowerCase(Locale.getDefault());
        File configFile = resolveConfigFile(runtimeComponent, protocol);

        // Properties rejects null values, so the host must not be null; port and non-proxy hosts
        // are written only when present.
        Properties proxyProps = new Properties();
        Integer port = proxySettings.getPort();
        proxyProps.put(PROP_HOST, proxySettings.getHost());
        if (port != null) proxyProps.put(PROP_PORT, port.toString());
        proxyProps.put(PROP_TYPE, protocol);

        String nonProxyHosts = proxySettings.getNonProxyHosts();
        if (nonProxyHosts != null)
            proxyProps.put(PROP_NON_PROXY_HOSTS, nonProxyHosts);

        String userName = proxySettings.getUsername();
        // User and password are written only for a non-empty user name. With a security context the
        // given password is decrypted with it and stored; without one the password stored in the
        // file being replaced is kept.
        if (userName != null && !userName.isEmpty())
        {
            proxyProps.put(PROP_USER, userName);
            String password = proxySettings.getPassword();
            if (securityContext != null && password != null)
            {
                // The file receives the value decrypt returns, and loadConfiguration later passes
                // that value to SecureTokenHelper.
                password = securityContext.decrypt(password);
                proxyProps.put(PROP_PASSWORD, password);
            }
            else if (securityContext == null && configFile.exists())
            {
                // The existing file must be read here, before the FileOutputStream below truncates
                // it.
                Properties storedProps = new Properties();
                try (InputStream is = new FileInputStream(configFile))
                {
                    storedProps.load(is);
                }
                String storedPassword = storedProps.getProperty(PROP_PASSWORD);
                if (storedPassword != null) proxyProps.put(PROP_PASSWORD, storedPassword);
            }

        }

        // The whole file is overwritten, so any key not put into proxyProps above is dropped.
        try (OutputStream os = new FileOutputStream(configFile))
        {
            proxyProps.store(os, null);
        }

        // For example, the protocol "http" gives the id "COMMON-PROXY-HTTP".
        String instanceId = (INSTANCE_ID_TEMPLATE + protocol).toUpperCase(Locale.getDefault());

        return ConfigurationFactory.createConfigurationInstance(instanceId,
                runtimeComponent.getId(),
                getConfigurationType().getId(),
                getConfigurationType().getDisplayName(),
                getConfigurationType().getDescription(),
                configFile.toURI().toURL(), CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }

    // For example, the alias "HTTPS" gives com.zallador.proxy.https.pid.properties; a null alias
    // is formatted as "null".
    private File resolveConfigFile(RuntimeComponentEx runtimeComponent, String alias) throws IOException,
            PlatformManagerException
    {
        File propsFolder = resolveConfigFile(runtimeComponent);

        if (alias != null)
        {
            alias = alias.toLowerCase(Locale.getDefault());
        }
        String fileName = String.format(FILE_NAME_FORMAT, alias);
        return new File(propsFolder, fileName);
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject, ConfigurationSecurityContext securityContext)
            throws IOException, PlatformManagerException
    {

        // The file is chosen by the proxy's protocol, so a changed protocol writes a new file and
        // the file of the updated instance is removed.
        Proxy proxy = (Proxy)configurationObject;
        // The new file is written before the old one is removed, so a failed write leaves the old
        // file in place.
        createConfig(proxy, runtimeComponent, securityContext);
        String id = configurationInstance.getId();
        // For example, updating COMMON-PROXY-HTTP with protocol HTTPS writes the https file and
        // deletes the http file.
        if (id.startsWith(INSTANCE_ID_TEMPLATE))
        {
            File oldFile = resolveConfigFile(runtimeComponent, id.substring(INSTANCE_ID_TEMPLATE.length()));
            // When the protocol is unchanged both names resolve to the file just written, so it is
            // kept; the result of delete is not checked.
            if (!oldFile.equals(resolveConfigFile(runtimeComponent, proxy.getProtocol()))) oldFile.delete();
        }
        // Changes are reported as waiting for a scheduled reload, not applied at once.
        return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponentEx, Object configurationObject,
                                                     ConfigurationSecurityContext configurationSecurityContext)
            throws IOException, PlatformManagerException
    {
        // The hostname resolved at install time is added to the non-proxy hosts of each new proxy.
        String resolvedHost = installerServiceRef.get().getInstallerAccess().getConfigurationProperty(HOSTNAME_PROPERTY);
        Proxy proxy = (Proxy) configurationObject;
        if (resolvedHost != null)
        {
            // Null and empty parts are dropped, so "localhost|*.corp" with "node1" gives
            // "localhost|*.corp|node1", and a null list gives just "node1"; the caller's Proxy
            // object is changed in place.
            String nonProxyHostsWithResolvedHostname = Stream.of(proxy.getNonProxyHosts(), resolvedHost)
                    .filter(s -> s != null && !s.isEmpty())
                    .collect(Collectors.joining(NON_PROXY_HOSTS_DELIMITER));
            proxy.setNonProxyHosts(nonProxyHostsWithResolvedHostname);
        }
        return createConfig(proxy, runtimeComponentEx, configurationSecurityContext);
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponentEx, ConfigurationInstance configurationInstance,
                                    ConfigurationStatus configurationStatus)
            throws IOException, PlatformManagerException
    {
        // With a null security context the stored password is still passed to SecureTokenHelper,
        // together with that null context.
        return loadConfiguration(runtimeComponentEx, configurationInstance, configurationStatus, null);
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponentEx,
                                                   ConfigurationInstance configurationInstance, Object configurationObject)
            throws IOException, PlatformManagerException
    {
        // Runs with a null security context, so createConfig keeps the stored password.
        return updateConfiguration(runtimeComponentEx, configurationInstance, configurationObject, null);
    }

    /**
     * Gets {@link JmxConnectorFactoryService} to work with encrypted passwords
     *
     * @return JmxConnectorFactoryService service
     */
    private JmxConnectorFactoryService getJMXConnectorService()
    {
        // May return null while the service is unbound.
        return jmxConnectorService.get();
    }

    /**
     * Sets the JMX connector factory service.
     *
     * @param service class instance.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJMXConnectorService")
    public void setJMXConnectorService(JmxConnectorFactoryService service)
    {
        // With a dynamic reference a new service can be bound before the old one is unbound.
        jmxConnectorService.set(service);
    }

    /**
     * Unsets the JMX connector factory service if it is the current one.
     *
     * @param service class instance.
     */
    public void unsetJMXConnectorService(JmxConnectorFactoryService service)
    {
        // compareAndSet leaves a newer service in place when an older one is unbound later.
        jmxConnectorService.compareAndSet(service, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInstallerService")
    public void setInstallerService(InstallerService installerService)
    {
        // Replaces any service bound earlier; createConfiguration reads the current value each
        // time.
        installerServiceRef.set(installerService);
    }

    public void unsetInstallerService(InstallerService installerService)
    {
        // Clears the reference only if it still holds this service, so a later bind is not lost.
        installerServiceRef.compareAndSet(installerService, null);
    }


    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
                                                   ConfigurationInstance configurationInstance) throws IOException,
            PlatformManagerException
    {

        // The first thirteen characters, the length of "COMMON-PROXY-", are dropped without
        // checking that the id starts with them.
        String alias = configurationInstance.getId().substring(INSTANCE_ID_TEMPLATE.length());
        File configFile = resolveConfigFile(runtimeComponent, alias);
        // A delete that fails, for example because the file does not exist, throws with the
        // instance id.
        if (configFile.delete()) return ConfigurationStatus.DELETED;
        else throw new PlatformManagerException("SPMCFGE0199", new String[] {configurationInstance.getId()}, this);

    }

}
