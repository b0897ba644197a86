/*
 * Registers as an OSGi ConfigurationManager service for key stores and supplies the three hooks
 * that BaseConfigurationManager leaves open. The base class reads a store's properties file and
 * maps it to settings. On update it passes the request's first keystore to
 * updateConfigurationProperties here, then writes the file under a name built from getAlias.
 * getAlias also decides which creation requests this manager accepts: for any object that is not a
 * Keystore it gives null, and the base class then creates nothing.
 */
package com.zallador.platform.management.osgi.configuration.keystoretruststore;

import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.keystore.Key;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;

import java.util.Collection;
import java.util.Properties;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

/**
 * This class is a particular implementation of the {@link BaseConfigurationManager} abstract class.
 * This class is responsible for creating and supporting configurations for the key stores.
 * 
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-KEYSTORES", "category=PROCESS" })
public class KeystoreSettingsConfigurationManager extends BaseConfigurationManager {

    // The key store PID prefix marks which configuration instances this manager handles and starts
    // every file name it writes.
    public KeystoreSettingsConfigurationManager() {
        super(IKeystoreTruststoreConstants.KEY_STORE_PID, ConfigurationTypesFactory.createCommonKeystores());
    }

    /**
     * Returns the alias of the given keystore.
     * 
     * @param configurationObject
     *            - the keystore to which the alias will be get.
     * @return the alias of given keystore or <code>null</code> if the given configuration is not applicable for key stores configuration
     */
    @Override
    protected String getAlias(Object configurationObject) {
        if (configurationObject instanceof Keystore) {
            return ((Keystore) configurationObject).getAlias();
        }
        return null;
    }

    @Override
    protected void updateConfigurationProperties(Object store, Properties configInstanceProps) {
        // A request that is not a Keystore leaves the properties exactly as they were read from
        // the file.
        if (store instanceof Keystore) {
            Keystore keystore = (Keystore) store;
            // The alias is set directly. Description, type and password go through
            // setStoreProperty, so a null value keeps the stored one, and so does an empty
            // password, which is what loading hands out in place of a stored password.
            configInstanceProps.setProperty(IKeystoreTruststoreConstants.STORE_ALIAS, keystore.getAlias());
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_DESCR, keystore.getDescription(), false);
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_TYPE, keystore.getType(), false);
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_PASS, keystore.getPassword(), true);
            if (keystore.getLocation() != null) {
                configInstanceProps.setProperty(IKeystoreTruststoreConstants.STORE_URL, keystore.getLocation());
            }
            // Only the first key is written, matching loading, which yields at most one key. Any
            // further keys in the request are ignored.
            if (!keystore.getKey().isEmpty()) {
                Key storeKey = keystore.getKey().get(0);
                setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_KEY_ALIAS, storeKey.getAlias(), false);
                setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_KEY_PASS, storeKey.getPassword(), true);
            }
        }
    }

    @Override
    Collection<ConfigurationInstanceBuilder> createBuilders(RuntimeComponentEx runtimeComponent,
            ConfigurationInstanceBuilderFactory builderFactory) {
        // Asks the factory for keystore builders for the key store PID prefix. The base class
        // turns each builder into a configuration instance, logging and skipping any that fail.
        return builderFactory.createKeystoreBuilders(runtimeComponent, IKeystoreTruststoreConstants.KEY_STORE_PID);
    }
}
