package com.zallador.platform.management.osgi.configuration.keystoretruststore;

import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.common.types.keystore.Truststore;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;

import java.util.Collection;
import java.util.Properties;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

/**
 * This class is a particular implementation of the {@link BaseConfigurationManager} abstract class.
 * This class is responsible for creating and supporting configurations for the trust stores.
 * 
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-TRUSTSTORES", "category=PROCESS" })
public class TruststoreSettingsConfigurationManager extends BaseConfigurationManager {

    public TruststoreSettingsConfigurationManager() {
        super(IKeystoreTruststoreConstants.TRUST_STORE_PID, ConfigurationTypesFactory.createCommonTruststores());
    }

    /**
     * Returns the alias of the given trust store.
     * 
     * @param configurationObject
     *            - the trust store to which the alias will be get.
     * @return the alias of given trust store or <code>null</code> if the given configuration is not applicable for trust stores
     *         configuration manager.
     */
    @Override
    protected String getAlias(Object configurationObject) {
        // Returns null for anything that is not a Truststore, which stops create from proceeding.
        if (configurationObject instanceof Truststore) {
            return ((Truststore) configurationObject).getAlias();
        }
        return null;
    }

    @Override
    protected void updateConfigurationProperties(Object store, Properties configInstanceProps) {
        if (store instanceof Truststore) {
            Truststore truststore = (Truststore) store;
            configInstanceProps.setProperty(IKeystoreTruststoreConstants.STORE_ALIAS, truststore.getAlias());
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_DESCR, truststore.getDescription(), false);
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_TYPE, truststore.getType(), false);
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_PASS, truststore.getPassword(), true);
            setStoreProperty(configInstanceProps, IKeystoreTruststoreConstants.STORE_URL, truststore.getLocation(), false);
        }
    }

    /**
     * A trust store loads as one truststore, with what the key store mapping reads.
     */
    @Override
    protected KeystoreTruststoreSettings getKeystoreSettings(Properties configProps) {
        KeystoreTruststoreSettings settings = super.getKeystoreSettings(configProps);
        Keystore keystore = settings.getKeystore().remove(0);
        Truststore truststore = new Truststore();
        truststore.setAlias(keystore.getAlias());
        truststore.setDescription(keystore.getDescription());
        truststore.setType(keystore.getType());
        truststore.setLocation(keystore.getLocation());
        truststore.setPassword(keystore.getPassword());
        settings.getTruststore().add(truststore);
        return settings;
    }

    @Override
    Collection<ConfigurationInstanceBuilder> createBuilders(RuntimeComponentEx runtimeComponent,
            ConfigurationInstanceBuilderFactory builderFactory) {
        // Builders are selected by the trust store PID.
        return builderFactory.createTruststoreBuilders(runtimeComponent, IKeystoreTruststoreConstants.TRUST_STORE_PID);
    }
}
