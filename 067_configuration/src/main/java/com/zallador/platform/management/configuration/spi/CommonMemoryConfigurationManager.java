/*
 * Converts between a MemorySettings model and the service wrapper's key/value configuration, in
 * both directions, for the common memory configuration type. modelToWrapperConfig starts from what
 * the custom wrapper configuration file already holds, overlays the initial and maximum memory
 * values and the extended properties, and returns the result. wrapperConfigToModel reads the same
 * two memory keys and the accepted additional properties back into a new model. Both directions
 * use the two key constants and acceptWrapperAdditionalProperty, so the properties written in one
 * direction are the ones read back in the other.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.memorysettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.memorysettings.MemorySettings;
import com.zallador.platform.management.configuration.common.types.memorysettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * A configuration manager for common memory settings.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonMemoryConfigurationManager extends CommonJavaServiceWrapperConfigurationManager<MemorySettings> {
    /**
     * Wrapper key written from MemorySettings.maxSize and read back into it; both conversion
     * methods use it, so changing it moves the value to a different key in both directions.
     */
    public static final String KEY_WRAPPER_JAVA_MAXMEMORY = "wrapper.java.maxmemory";
    public static final String KEY_WRAPPER_JAVA_INITMEMORY = "wrapper.java.initmemory";

    /**
     * Constructor
     */
    public CommonMemoryConfigurationManager() {
        super();
    }

    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonMemory();
    }

    @Override
    protected WrapperConfiguration modelToWrapperConfig(MemorySettings memorySettings,
            RuntimeComponentEx runtimeComponent, String encoding) throws FileNotFoundException, IOException,
            PlatformManagerException {
        // Add or replace the values for all properties that are included in the new model.
        WrapperConfiguration resultWrapperConfiguration = new WrapperConfiguration();
        // The result begins as the custom file's current contents, so any property the model does
        // not set is carried over unchanged from that file.
        File customWrapperConfigFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
        readIntoIntermediateModel(customWrapperConfigFile, encoding, resultWrapperConfiguration);
        // A null size leaves whatever value the custom file already had for this key; it never
        // removes the key.
        if (memorySettings.getInitSize() != null) {
            resultWrapperConfiguration.add(new WrapperProperty(KEY_WRAPPER_JAVA_INITMEMORY, memorySettings
                    .getInitSize().toString()));
        }
        if (memorySettings.getMaxSize() != null) {
            resultWrapperConfiguration.add(new WrapperProperty(KEY_WRAPPER_JAVA_MAXMEMORY, memorySettings.getMaxSize()
                    .toString()));
        }
        // Handle the ExtendedPropertyArray
        ExtendedProperties extendedProperties = memorySettings.getExtendedProperties();
        // Three cases: a null ExtendedProperties leaves the custom file's additional properties as
        // read, a non-empty list adds or updates them, and an empty or null inner list removes
        // every accepted one.
        if (extendedProperties != null) {
            List<Property> extendedPropertiesList = extendedProperties.getProperty();
            if (extendedPropertiesList != null && !extendedPropertiesList.isEmpty()) {
                File wrapperConfigFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);
                final WrapperConfiguration wrapperConfToGetTheIndex = new WrapperConfiguration();
                // Both the base and the custom file are read into this separate configuration so
                // the starting index from getAdditionalPropertiesIndex reflects entries from both,
                // while base-file entries stay out of the returned result.
                readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperConfToGetTheIndex);
                readIntoIntermediateModel(customWrapperConfigFile, encoding, wrapperConfToGetTheIndex);
                int maxIndex = wrapperConfToGetTheIndex.getAdditionalPropertiesIndex();
                for (Property extendedProperty : extendedPropertiesList) {
                    String key = extendedProperty.getName();
                    WrapperProperty property = resultWrapperConfiguration.getProperty(key);
                    WrapperAdditionalProperty wrapperAdditionalProperty = null;
                    int index = 0;
                    // A key already present as an additional property in the result keeps its
                    // index; any other key takes the next number, e.g. a starting index of 5 gives
                    // two new keys 6 and 7. The lookup sees only the custom file's entries and
                    // those added earlier in this loop, so a key found only in the base file gets
                    // a new number.
                    if (property instanceof WrapperAdditionalProperty) {
                        index = ((WrapperAdditionalProperty) property).getIndex();
                    } else {
                        maxIndex++;
                        index = maxIndex;
                    }
                    String value = extendedProperty.getValue();
                    wrapperAdditionalProperty = new WrapperAdditionalProperty(key, value, index);
                    // A rejected property is left out of the result, though if it was new it has
                    // already used up an index.
                    if (acceptWrapperAdditionalProperty(wrapperAdditionalProperty)) {
                        resultWrapperConfiguration.add(wrapperAdditionalProperty);

                    }
                }
            } else {
                // remove additional properties from the result
                final List<WrapperProperty> properties = resultWrapperConfiguration.getProperties();
                // Removal goes through the iterator's own remove so the list can change while it
                // is being walked.
                for (final Iterator<WrapperProperty> iterator = properties.iterator(); iterator.hasNext();) {
                    final WrapperProperty property = iterator.next();
                    if (property instanceof WrapperAdditionalProperty
                            && acceptWrapperAdditionalProperty((WrapperAdditionalProperty) property)) {
                        iterator.remove();
                    }
                }
            }
        }

        return resultWrapperConfiguration;
    }

    @Override
    protected MemorySettings wrapperConfigToModel(WrapperConfiguration wrapperConfiguration) {
        MemorySettings memorySettings = new MemorySettings();
        // Handle the InitSize
        WrapperProperty initMemory = wrapperConfiguration.getProperty(KEY_WRAPPER_JAVA_INITMEMORY);
        if (initMemory != null) {
            // Integer.valueOf throws NumberFormatException if the stored value is not a plain
            // decimal integer, e.g. "512m".
            memorySettings.setInitSize(Integer.valueOf(initMemory.getValue()));
        }
        // Handle the MaxSize
        WrapperProperty maxMemory = wrapperConfiguration.getProperty(KEY_WRAPPER_JAVA_MAXMEMORY);
        if (maxMemory != null) {
            memorySettings.setMaxSize(Integer.valueOf(maxMemory.getValue()));
        }
        // Handle the ExtendedPropertyArray
        ExtendedProperties extendedProperties = new ExtendedProperties();
        List<Property> properties = extendedProperties.getProperty();
        for (WrapperProperty entry : wrapperConfiguration.getProperties()) {
            if (entry instanceof WrapperAdditionalProperty
                    && acceptWrapperAdditionalProperty((WrapperAdditionalProperty) entry)) {
                final String key = String.valueOf(entry.getKey());
                final String value = String.valueOf(entry.getValue());
                Property property = new Property();
                property.setName(key);
                property.setValue(value);
                properties.add(property);
            }
        }
        // ExtendedProperties is set only when at least one accepted property exists, so an absent
        // element, not an empty one, means none; modelToWrapperConfig treats that null as leaving
        // the file's additional properties alone.
        if (!properties.isEmpty()) {
            memorySettings.setExtendedProperties(extendedProperties);
        }
        return memorySettings;
    }
}
