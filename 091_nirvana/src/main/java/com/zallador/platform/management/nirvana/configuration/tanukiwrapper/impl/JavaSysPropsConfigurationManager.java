package com.zallador.platform.management.nirvana.configuration.tanukiwrapper.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.spi.CommonJvmSysPropsConfigurationManager;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.WrapperAdditionalProperty;
import com.zallador.platform.management.configuration.spi.WrapperAdditionalStripQuotesProperty;
import com.zallador.platform.management.configuration.spi.WrapperConfiguration;
import com.zallador.platform.management.configuration.spi.WrapperProperty;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Platform Manager SPI implementation of a specific configuration manager
 * for the Java System Properties.
 * 
 * Configuration manager is used for Java System Properties that are used to
 * bootstrap the product.
 *
 * 
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-JAVASYSPROPS", "category=PROCESS", "configuration=${installation}/UniversalMessaging/server/${instance.name}/bin/Server_Common.conf", "overrideConfiguration=${installation}/UniversalMessaging/server/${instance.name}/bin/Custom_Server_Common.conf", "additionalPropertyRegex=(\"?-D.*?)=(.*)" })
public class JavaSysPropsConfigurationManager extends CommonJvmSysPropsConfigurationManager
{
    /**
     * Logger object for this class
     */
    private static final Logger _logger = LoggerFactory.getLogger(JavaSysPropsConfigurationManager.class);

    /**
     * The wrapper side uses "-Dkey" and the model side uses bare "key". For example, wrapper key
     * "-Dfoo" maps to model key "foo".
     */
    private static final String SYSTEM_PROPS_PREFIX = "-D";
    /**
     * Directory-like entries are wrapped in this quote on the wrapper side and unwrapped in the
     * model.
     */
    private static final String QUOTE = "\"";
    /**
     * This properties already exists in the configuration file as additdional
     * properties, but they can't be viewed or edited.
     */
    private final String[] notConfigurableProperties =
    { "-DLOGLEVEL", "-DLOGSIZE", "-Djavax.net.ssl.trustStorePassword", "-Djavax.net.ssl.trustStorePassword", "\"-Djavax.net.ssl.trustStore", "\"-Djavax.net.ssl.keyStore", "-Djavax.net.ssl.keyStorePassword", "-Djava.protocol.handler.pkgs", "-DADAPTER_0", "\"-DSERVERDIR",
            "-DSECURITYFILE" };

    /**
     * Model keys in this list are written in quoted form. For example, DATADIR=/x becomes key
     * "\"-DDATADIR" with value "/x\"".
     */
    private final String[] wrapperDirs =
    { "DATADIR", "SERVERDIR", "javax.net.ssl.trustStore", "javax.net.ssl.keyStore", "LICENCE_DIR", "LOGFILE" };

    /* (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#getConfigurationType()
     */
    public ConfigurationType getConfigurationType()
    {
        _logger.debug("---> JavaSysPropsConfigurationManager.getConfigurationType");
        return ConfigurationTypesFactory.createCommonJavaSysProps();
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.ConfigurationManager#getConfigurationInstances(com.zallador.platform.management.inventory.spi.RuntimeComponentEx)
     */
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException
    {
        // Results list
        List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();

        _logger.debug("JavaSysPropsConfigurationManager.getConfigurationInstances() method called. runtimeComponent: " + runtimeComponent.getId());

        // Check existence of wrapper.conf and wrapperadditional.conf
        resolve(getWrapperConfigPathRaw(), runtimeComponent);
        // Both files are resolved before the instance is created, and the returned File objects
        // are not used here.
        resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);

        // Create result configurartion instance
        ConfigurationInstance theConfigurationInstance = ConfigurationFactory.createConfigurationInstance(getConfigurationType().getId(), runtimeComponent.getId(), getConfigurationType().getId(),
                getConfigurationType().getDisplayName(), getConfigurationType().getDescription(), null, "UTF-8");
        // One instance per runtime component, with the type id, display name and description of
        // the common Java system properties type and UTF-8 encoding.
        configurationInstances.add(theConfigurationInstance);

        return configurationInstances;
    }

    /* (non-Javadoc)
     * @see com.zallador.platform.management.configuration.spi.CommonJvmSysPropsConfigurationManager#wrapperConfigToModel(com.zallador.platform.management.configuration.spi.WrapperConfiguration)
     */
    @Override
    protected Properties wrapperConfigToModel(final WrapperConfiguration wrapperConfiguration)
    {
        _logger.debug("JavaSysPropsConfigurationManager.wrapperConfigToModel() method called.");

        Properties properties = new Properties();

        for (WrapperProperty prop : wrapperConfiguration.getProperties())
        {
            // don't load general wrapper properties as editable ones
            if (prop instanceof WrapperAdditionalProperty)
            {
                if (acceptWrapperAdditionalProperty((WrapperAdditionalProperty) prop))
                {
                    String propertyKey = prop.getKey();
                    String propertyValue = prop.getValue();
                    propertyValue = propertyValue.trim();

                    // The list holds raw wrapper keys, so quoted entries appear with their leading
                    // quote. An example is "\"-DSERVERDIR".
                    List<String> notConfigure = Arrays.asList(notConfigurableProperties);
                    // Bootstrap properties are neither shown nor editable
                    if (!notConfigure.contains(propertyKey))
                    {
                        // Quoted form: the leading "\"-D" is stripped from the key and every quote
                        // is removed from the value. For example, "\"-DDATADIR" with "/x\""
                        // becomes DATADIR=/x.
                        if (propertyKey.startsWith("\"" + SYSTEM_PROPS_PREFIX))
                        {
                            properties.setProperty(propertyKey.replace("\"" + SYSTEM_PROPS_PREFIX, ""), propertyValue.replace(QUOTE, ""));
                        }
                        else
                        {
                            properties.setProperty(prop.getKey().replace(SYSTEM_PROPS_PREFIX, ""), propertyValue);
                        }
                    }
                }
            }
        }
        return properties;
    }
    
    
    
    /**
     * Override modelToWrapperConfig as we need to add property
     */
    @Override
    protected WrapperConfiguration modelToWrapperConfig(final Properties jvmSysProperties, final RuntimeComponentEx runtimeComponent, final String encoding) throws FileNotFoundException, IOException,
        PlatformManagerException
    {
        _logger.debug("JavaSysPropsConfigurationManager.modelToWrapperConfig() method called.");

        WrapperConfiguration resultWrapperConfiguration = new WrapperConfiguration();

        // read wrapperadditional.conf into the resulting
        // wrapper configuration as it will be modified there
        final File customWrapperConfigFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
        // The result starts as the current content of the custom file. Entries that are not
        // rewritten below keep their existing indices.
        readIntoIntermediateModel(customWrapperConfigFile, encoding, resultWrapperConfiguration);

        // Construct the new JvmSysProperties where the left side of each
        // property,which is edited or new one, consists of the
        // following structure -
        // "-Dproperty.key=property.value"

        Properties newJvmSysPropeties = new Properties();
        // JVM sys properties are present; otherwise all of them are removed
        if (jvmSysProperties != null && !jvmSysProperties.isEmpty())
        {
            final List<String> notConfigureList = Arrays.asList(notConfigurableProperties);
            final List<String> wrapperDirsLis = Arrays.asList(wrapperDirs);

            for (String string : jvmSysProperties.stringPropertyNames())
            {
                String value = jvmSysProperties.getProperty(string);
                // stringPropertyNames returns a separate set, so removing entries inside the loop
                // does not disturb iteration. The caller's Properties loses each string entry it
                // had.
                jvmSysProperties.remove(string);
                String key = null;
                if (wrapperDirsLis.contains(string))
                {
                    key = QUOTE + SYSTEM_PROPS_PREFIX + string;
                    value = value + QUOTE;
                }
                else
                {
                    key = SYSTEM_PROPS_PREFIX + string;
                }

                // Don't modify properties which already exist in the
                // wrapper.conf as they can't be edited!!
                if (notConfigureList.contains(key))
                {
                    // Reached for model keys whose built form is listed, such as LOGLEVEL or
                    // SERVERDIR (built as "\"-DSERVERDIR"). These are dropped rather than written.
                    _logger.warn("JavaSysPropsConfigurationManager: Java System Properties which are used for bootstrap can't be edited.");
                }
                else
                {
                    newJvmSysPropeties.setProperty(key, value);
                }
            }

            // Accepted entries of the custom file that are no longer in the model are removed
            Iterator<WrapperProperty> staleIterator = resultWrapperConfiguration.getProperties().iterator();
            while (staleIterator.hasNext())
            {
                WrapperProperty property = staleIterator.next();
                if (property instanceof WrapperAdditionalProperty && acceptWrapperAdditionalProperty((WrapperAdditionalProperty) property)
                        && !newJvmSysPropeties.containsKey(property.getKey()) && !notConfigureList.contains(property.getKey()))
                {
                    staleIterator.remove();
                }
            }

            // read the existing properties into an intermediate data structure
            // having in mind that this is used to overwrite key/value pairs
            // in wrapperadditional.conf file and depending on whether we are
            // about to add new ones, or edit existing ones, the indices have
            // to change
            // Read wrapper config file
            final File wrapperConfigFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);
            WrapperConfiguration wrapperConfToGetTheIndex = new WrapperConfiguration();
            // wrapper.conf is read first and the custom file second into one model. getProperty
            // then sees keys from both files, and the maximum index spans both.
            readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperConfToGetTheIndex);
            // Read wrapper additional config file
            readIntoIntermediateModel(customWrapperConfigFile, encoding, wrapperConfToGetTheIndex);
            // highest additional property index present in both files
            int maxIndex = wrapperConfToGetTheIndex.getAdditionalPropertiesIndex();

            for (String key : newJvmSysPropeties.stringPropertyNames())
            {
                String value = newJvmSysPropeties.getProperty(key);

                // if false, then the KV pair is new
                // if true, then the KV pair is edited
                WrapperProperty property = wrapperConfToGetTheIndex.getProperty(key);
                // Pairs already present with an identical value are skipped, so only new or edited
                // entries are added to the result.
                if (property == null || property.getValue() == null || !property.getValue().equals(value))
                {
                    WrapperAdditionalProperty wrapperAdditionalProperty = null;
                    // For example, if maxIndex is 7 and two new keys arrive, they get 8 and 9. A
                    // key that exists only as a plain wrapper property also receives a fresh
                    // index.
                    int index = 0;
                    if (property instanceof WrapperAdditionalProperty)

                    { // the KV pair is edited, so get the index from the
                      // read one
                        index = ((WrapperAdditionalProperty) property).getIndex();
                    }
                    else
                    {
                        // new KV pair
                        // link to the maximum index present in
                        // wrapper.conf/wrapperadditional.conf
                        // files so that the new property is added to the end of
                        // the list
                        index = ++maxIndex;
                    }

                    wrapperAdditionalProperty = new WrapperAdditionalProperty(key, value, index);
                    // A property rejected here has still consumed its index, so later new keys
                    // skip that number.
                    if (acceptWrapperAdditionalProperty(wrapperAdditionalProperty))
                    {
                        resultWrapperConfiguration.add(wrapperAdditionalProperty);
                    }
                }

            }
        }
        else
        {
            // This branch runs on a null or empty model. Every accepted additional property is
            // removed from the custom-file content, while other wrapper properties stay.
            List<WrapperProperty> properties = resultWrapperConfiguration.getProperties();
            Iterator<WrapperProperty> iterator = properties.iterator();
            while (iterator.hasNext())
            {
                WrapperProperty property = iterator.next();
                // don't load general wrapper properties as editable ones
                if (property instanceof WrapperAdditionalProperty)
                {
                    if (acceptWrapperAdditionalProperty((WrapperAdditionalProperty) property))
                    {
                        iterator.remove();
                    }
                }
            }
        }
        // The stripquotes pass runs on the result of both branches.
        return addStripquotesProperty(resultWrapperConfiguration);
    }
    
    private WrapperConfiguration addStripquotesProperty(WrapperConfiguration resultWrapperConfiguration){
        /** 
         * Scan the resultWrapperConfiguration for any KV pairs which contain quotes; 
         * if such are found, then a "wrapper.java.additional.<index>.stripquotes=TRUE" is 
         * added to the result. Existing stripquotes properties are dropped.
         *
        **/
        WrapperConfiguration filteredWrapConfig = new WrapperConfiguration();
        // Existing stripquotes entries are dropped and rebuilt from scratch, so stale ones never
        // survive an edit.
        for(WrapperProperty prop : resultWrapperConfiguration.getProperties()){
            if(!(prop instanceof WrapperAdditionalStripQuotesProperty)){
                filteredWrapConfig.add(prop);
                // Matches when the key, or the key followed by the value, contains a quote and
                // ends with one. For example, "\"-DDATADIR" + "/x\"" gives "\"-DDATADIR/x\"",
                // which matches.
                if(prop.getKey().matches(".*\".*\"") || (prop.getKey() + prop.getValue()).matches(".*\".*\"")){
                    // The index is that of prop itself when it is an additional property; otherwise
                    // it reflects the additional properties in filteredWrapConfig including prop.
                    int stripIndex = prop instanceof WrapperAdditionalProperty ? ((WrapperAdditionalProperty) prop).getIndex() : filteredWrapConfig.getAdditionalPropertiesIndex();
                    String stripquotesProperty = "wrapper.java.additional."+stripIndex+"."+"stripquotes";
                    filteredWrapConfig.add(new WrapperAdditionalStripQuotesProperty(stripquotesProperty, "TRUE", stripIndex));
                }
            }
        }
        return filteredWrapConfig;
    }
}
