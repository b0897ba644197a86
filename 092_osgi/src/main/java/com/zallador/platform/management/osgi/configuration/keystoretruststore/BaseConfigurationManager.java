package com.zallador.platform.management.osgi.configuration.keystoretruststore;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.keystore.Key;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.slf4j.Logger;

/**
 *  This abstract class is responsible for generalizing work with both key stores and trust stores. It provides all the functionality
 *  which is the same for key and trust stores. This class supports creating and deleting configurations, loading configurations of
 *  key stores and trust stores and updating their properties. For some parts of its functionality it relies on the concrete
 *  implementation of key and trust store extending it.
 * 
 */
abstract class BaseConfigurationManager implements ConfigurationManager {

    /**
     * Only instances whose PID matches this value are loaded, updated or deleted; other instances
     * get a null result.
     */
    private final String pid;
    private final ConfigurationType configurationType;

    private static Logger logger = LoggerFactory.getSlf4jLogger(BaseConfigurationManager.class);

    private static final String FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID = "[SPMOGIE0094]";

    /**
     * 
     * Instantiates the configuration manager
     * 
     * @param pid
     *            -the PID that is associated with this configuration manager
     * @param configurationType
     *            -the configuration type of the configuration managed by this configuration manager
     */
    BaseConfigurationManager(String pid, ConfigurationType configurationType) {
        this.pid = pid;
        this.configurationType = configurationType;
    }

    public ConfigurationType getConfigurationType() {
        return configurationType;
    }

    /**
     * Builders that fail are logged and skipped, so one bad instance does not hide the rest. The
     * result may be empty but is never null.
     */
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) {
        ConfigurationInstanceBuilderFactory builderFactory = ConfigurationInstanceBuilderFactory.getInstance();

        Collection<ConfigurationInstanceBuilder> builders = createBuilders(runtimeComponent, builderFactory);

        Collection<ConfigurationInstance> configurationInstances = new ArrayList<>();
        // created list of ConfigurationInstance to be returned
        for (ConfigurationInstanceBuilder builder : builders) {
            try {
                ConfigurationInstance configurationInstance = builder.constructConfigurationInstance();
                configurationInstances.add(configurationInstance);
            } catch (PlatformManagerException e) {
                logger.warn(FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID, e);
            }
        }
        return configurationInstances;
    }

    /**
     * 
     * Creates builders for the configuration instances
     * 
     * @param runtimeComponent
     * @param builderFactory
     * @return collection of configuration instance builders
     */
    abstract Collection<ConfigurationInstanceBuilder> createBuilders(RuntimeComponentEx runtimeComponent,
            ConfigurationInstanceBuilderFactory builderFactory);

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
            ConfigurationStatus status) throws IOException, PlatformManagerException {
        // An instance of another PID is left alone and null is returned.
        if (!OSGiConfigurationUtil.isConfigInstanceOfType(pid, configurationInstance)) {
            return null;
        }
        // The file is read before the id is checked, so a read failure raises IOException even
        // when the id is also missing.
        Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());

        // A null or empty id is rejected with IllegalArgumentException rather than a
        // PlatformManagerException.
        if ((configurationInstance.getId() == null) || (configurationInstance.getId().length() < 1)) {
            logger.error("Missing required configuration: configurationInstance.id");
            throw new IllegalArgumentException("Missing required configuration: configurationInstance.id");
        }
        return getKeystoreSettings(configInstanceProps);
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance)
            throws PlatformManagerException {
        if (OSGiConfigurationUtil.isConfigInstanceOfType(pid, configurationInstance)) {
            return OSGiConfigurationUtil.deleteConfiguration(configurationInstance);
        } else {
            return null;
        }
    }

    /**
     * Returns null for an instance of another PID. Otherwise it always reports a pending scheduled
     * reload, not an applied change.
     */
    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configurationObject) throws IOException, PlatformManagerException {
        if (!OSGiConfigurationUtil.isConfigInstanceOfType(pid, configurationInstance)) {
            return null;
        }

        // The current file is read first so that keys the subclass does not set keep their stored
        // values.
        Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());
        // The request is the KeystoreTruststoreSettings that loading answers: its one store is updated.
        KeystoreTruststoreSettings settings = (KeystoreTruststoreSettings) configurationObject;
        Object store = settings.getKeystore().isEmpty() ? settings.getTruststore().get(0) : settings.getKeystore().get(0);
        updateConfigurationProperties(store, configInstanceProps);

        // The file name comes from the alias in the request, so a changed alias writes under a new
        // name.
        String newFileName = createConfigurationFilename(store);
        OSGiConfigurationUtil.writeConfiguration(configurationInstance, configInstanceProps, newFileName);
        return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
    }

    /**
     * 
     * Updates the configuration properties based on the given update request and the current configuration settings
     * 
     * @param updateRequest
     * @param configInstanceProps
     */
    protected abstract void updateConfigurationProperties(Object updateRequest, Properties configInstanceProps);

    /**
     * Sets a key of the store's file. A value the request leaves out keeps the stored one, and so
     * does an empty password: loading answers a stored password as "", never the password itself.
     */
    static void setStoreProperty(Properties configInstanceProps, String key, String value, boolean password) {
        if (value != null && !(password && value.isEmpty())) {
            configInstanceProps.setProperty(key, value);
        }
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object creationRequest)
            throws IOException, PlatformManagerException {
        // A request of the wrong store type gives a null alias, so the comparison fails and
        // nothing is created.
        if (getAlias(creationRequest) != null) {
            String configurationFileName = createConfigurationFilename(creationRequest);
            return OSGiConfigurationUtil.createNewConfiguration(runtimeComponent, configurationFileName);
        } else {
            return null;
        }
    }

    /**
     * Returns the alias associated with the given configuration object.
     * 
     * @param configurationObject
     *            - the configuration to which the alias will be get.
     * 
     * @return returns the alias of the given configuration or <code>null</code> if the given configuration is not applicable for this
     *         configuration manager.
     */
    protected abstract String getAlias(Object configurationObject);

    /**
     * Builds this manager's PID prefix, then the alias, then ".properties". For example, alias "ssl"
     * gives "com.zallador.security.key.store.configuration.pid-ssl.properties" for a key store.
     */
    private String createConfigurationFilename(Object configurationObject) {
        return new StringBuilder(pid).append(getAlias(configurationObject))
                .append(".properties").toString();
    }

    /**
     * Maps a stored properties file to settings with exactly one keystore and at most one key (the
     * trust store manager turns it into one truststore).
     */
    protected KeystoreTruststoreSettings getKeystoreSettings(Properties configProps) {
        KeystoreTruststoreSettings settings = new KeystoreTruststoreSettings();
        Keystore keystore = new Keystore();
        keystore.setAlias(configProps.getProperty(IKeystoreTruststoreConstants.STORE_ALIAS));

        // An empty description or location is treated like an absent one and left unset.
        String description = configProps.getProperty(IKeystoreTruststoreConstants.STORE_DESCR);
        if (description != null && description.length() > 0) {
            keystore.setDescription(description);
        }

        keystore.setType(configProps.getProperty(IKeystoreTruststoreConstants.STORE_TYPE));

        String location = configProps.getProperty(IKeystoreTruststoreConstants.STORE_URL);
        if (location != null && location.length() > 0) {
            keystore.setLocation(location);
        }

        // The file stores no HSM flag: a stored store is a file at its url.
        String isHsm = String.valueOf(false);
        keystore.setHSMBased(Boolean.valueOf(isHsm));

        // the stored password is never returned, only whether one is set
        if (configProps.getProperty(IKeystoreTruststoreConstants.STORE_PASS) == null) {
            keystore.setPassword(null);
        } else {
            keystore.setPassword("");
        }

        // A key entry is added only when keyAlias is present and non-empty; a key password without
        // a key alias is ignored.
        String keyAlias = configProps.getProperty(IKeystoreTruststoreConstants.STORE_KEY_ALIAS);
        if (keyAlias != null && keyAlias.length() > 0) {
            Key key = new Key();
            key.setAlias(keyAlias);
            // The key password is masked the same way as the store password: "" means set, null
            // means not set.
            if (configProps.getProperty(IKeystoreTruststoreConstants.STORE_KEY_PASS) == null) {
                key.setPassword(null);
            } else {
                key.setPassword("");
            }
            keystore.getKey().add(key);
        }
        settings.getKeystore().add(keystore);
        return settings;
    }
}
