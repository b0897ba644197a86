/*
 * Converts between a Properties model and the Java Service Wrapper configuration of a runtime
 * component, limited to plain wrapper.* keys other than the java additional and init/max memory
 * ones. modelToWrapperConfig starts from the custom wrapper file's content and adds only those
 * model values that differ from what the main and custom files already hold. An empty or null
 * model instead strips every such key from that content. wrapperConfigToModel applies the same key
 * filter in the other direction.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * ConfigurationPolicy.REQUIRE keeps the component inactive until an OSGi configuration exists for
 * it.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonJswConfigurationManager extends CommonJavaServiceWrapperConfigurationManager<Properties> {

    public static final String PROPERTY_PREFIX = "wrapper";

    /**
     * Filters over parsed WrapperProperty objects; propertyPredicate combines them to pick the
     * keys this manager owns.
     */
    private Predicate<WrapperProperty> notAdditionalProperty = p -> !(p instanceof WrapperAdditionalProperty);
    private Predicate<WrapperProperty> startsWithProperty = p -> (p.getKey().startsWith(PROPERTY_PREFIX));

    private Predicate<WrapperProperty> notCommonMemoryInitProperty = p -> !"wrapper.java.initmemory".equals(p.getKey());
    private Predicate<WrapperProperty> notCommonMemoryMaxProperty = p -> !"wrapper.java.maxmemory".equals(p.getKey());
    private Predicate<WrapperProperty> propertyPredicate = p -> notAdditionalProperty.and(startsWithProperty).and(notCommonMemoryInitProperty)
            .and(notCommonMemoryMaxProperty).test(p);

    /**
     * String counterparts for model keys; here additional properties are recognised by the
     * wrapper.java.additional prefix rather than by type.
     */
    private Predicate<String> notAdditionalPropertyModel = name -> !name.startsWith("wrapper.java.additional");
    private Predicate<String> startsWithPropertyModel = p -> (p.startsWith(PROPERTY_PREFIX));
    private Predicate<String> notCommonMemoryInitPropertyModel = p -> !"wrapper.java.initmemory".equals(p);
    private Predicate<String> notCommonMemoryMaxPropertyModel = p -> !"wrapper.java.maxmemory".equals(p);
    private Predicate<String> propertyModelPredicate = p -> notAdditionalPropertyModel.and(startsWithPropertyModel).and(notCommonMemoryInitPropertyModel)
            .and(notCommonMemoryMaxPropertyModel).test(p);

    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonJavaServiceWrapper();
    }

    @Override
    protected WrapperConfiguration modelToWrapperConfig(final Properties model, final RuntimeComponentEx runtimeComponent, final String encoding)
            throws FileNotFoundException, IOException, PlatformManagerException {
        final File wrapperConfigFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);
        final File customWrapperConfigFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
        final WrapperConfiguration persistedConfiguration = new WrapperConfiguration();
        final WrapperConfiguration storeToDisk = new WrapperConfiguration();
        // The result starts as the custom file's content, so entries not touched below are
        // returned unchanged.
        readIntoIntermediateModel(customWrapperConfigFile, encoding, storeToDisk);

        if (model != null && model.propertyNames().hasMoreElements()) {
            readIntoIntermediateModel(wrapperConfigFile, encoding, persistedConfiguration);
            // read the custom wrapper config file as well so that it also can be checked
            readIntoIntermediateModel(customWrapperConfigFile, encoding, persistedConfiguration);
            final Consumer<? super String> action = name -> {
                final String value = model.getProperty(name);
                final WrapperProperty property = persistedConfiguration.getProperty(name);
                // Example: a model holding wrapper.x=2, with the files holding wrapper.x=1,
                // removes the saved entry from the result and adds wrapper.x=2. If wrapper.x=2 is
                // already saved, nothing is added.
                if (property == null || !property.getValue().equals(value)) {
                    storeToDisk.getProperties().remove(property);
                    storeToDisk.add(new WrapperProperty(name, value));
                }
            };

            model.stringPropertyNames().stream().filter(propertyModelPredicate).forEach(action);
        } else {
            // With no model values, the custom content keeps only keys outside the filter, such as
            // the memory and additional settings.
            storeToDisk.getProperties().removeIf(propertyPredicate);
        }
        return storeToDisk;
    }

    @Override
    protected Properties wrapperConfigToModel(final WrapperConfiguration wrapperConfiguration) {
        // Collectors.toMap throws IllegalStateException if two kept properties share a key.
        final Map<String, String> filter = wrapperConfiguration.getProperties().stream().filter(propertyPredicate)
                .collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
        final Properties properties = new Properties();
        properties.putAll(filter);
        return properties;
    }
}
