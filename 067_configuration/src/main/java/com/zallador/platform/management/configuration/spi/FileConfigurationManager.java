/*
 * Exposes a fixed list of text configuration files as configuration instances of one declared
 * type, and reads and rewrites them through collaborators injected by the OSGi container. activate
 * copies the component properties into fields and must run before the other methods, because
 * getConfigurationInstances iterates the metadata list that activate builds. ConfigurationFactory
 * turns each metadata entry into an instance, using the currently bound path resolver. Loading and
 * updating go through the bound ConfigurationSerializer, and an update writes the serialized text
 * back to the instance's URL. Creating and deleting instances is not supported.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.CommonConfigurationTypeCategories;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * {@link ConfigurationManager} that manages file configurations.
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=SPM-CONFIGURATION-FILES",
        "configurationTypeDisplayName=Configuration files", "configurationTypeDescription=Text configuration files of the platform",
        "configurationTypeCategoryId=OTHER", "configurationTypeContentType=text/plain",
        "configurationMetaData=path=${profile}/configuration/logging/log4j2.properties;displayName=log4j2.properties;configurationInstanceId=log4j2.properties",
        "configurationMetaData=path=${profile}/configuration/audit/audit_config.properties;displayName=audit_config.properties;configurationInstanceId=audit_config.properties" })
public class FileConfigurationManager implements ConfigurationManager {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(FileConfigurationManager.class);

    // This reference is optional and can be null at any time, yet loadConfiguration and
    // updateConfiguration call get() on it without a check, so both need a bound serializer to
    // succeed.
    private AtomicReference<ConfigurationSerializer> configurationSerializer = new AtomicReference<ConfigurationSerializer>();
    // Handed unchanged to ConfigurationFactory for every instance, even while it is null between
    // an unbind and the next bind.
    private AtomicReference<PathResolver> pathResolver = new AtomicReference<PathResolver>();

    // component property keys
    public static final String PROPERTY_CONFIGURATION_METADATA = "configurationMetaData";
    public static final String PROPERTY_CONFIGURATION_TYPE_ID = "configurationTypeId";
    public static final String PROPERTY_CONFIGURATION_TYPE_DISPLAY_NAME = "configurationTypeDisplayName";
    public static final String PROPERTY_CONFIGURATION_TYPE_DESCRIPTION = "configurationTypeDescription";
    public static final String PROPERTY_CONFIGURATION_TYPE_CATEGORY_ID = "configurationTypeCategoryId";
    private static final String PROPERTY_CONFIGURATION_TYPE_CATEGORY_DISPLAY_NAME = "configurationTypeCategoryDisplayName";
    private static final String PROPERTY_CONFIGURATION_TYPE_CONTENT_TYPE = "configurationTypeContentType";

    // Holds one entry for each configurationMetaData value, such as
    // "path=${profile}/configuration/audit/audit_config.properties;displayName=audit_config.properties;configurationInstanceId=audit_config.properties".
    // Each entry yields exactly one configuration instance.
    private List<String> configurationInstancesMetaData;
    private String configurationTypeId;
    private String configurationTypeDisplayName;
    private String configurationTypeDescription;
    private String configurationTypeCategoryId;
    private String configurationTypeCategoryDisplayName;
    private String configurationTypeContentType;

    /**
     *
     * Activate component.
     * @param properties The configuration properties.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Activate
    public void activate(Map properties) {
        // A null map stops activation at once. Both error messages are looked up against
        // DeclarativeConfigurationInstanceFactory.
        if (properties == null) {
            throw new IllegalArgumentException(Resources.getMessage("SPMCFGE0006", DeclarativeConfigurationInstanceFactory.class));
        }

        configurationTypeId = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_ID);
        configurationTypeDisplayName = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_DISPLAY_NAME);
        configurationTypeDescription = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_DESCRIPTION);
        configurationTypeContentType = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_CONTENT_TYPE);
        configurationTypeCategoryId = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_CATEGORY_ID);
        configurationTypeCategoryDisplayName = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_CATEGORY_DISPLAY_NAME);

        // The cast expects the repeated configurationMetaData declarations to arrive as a String
        // array. With the two declarations on this component, that array holds two entries.
        String[] configurationsMetadata = (String[]) properties.get(PROPERTY_CONFIGURATION_METADATA);
        // Activation fails if the metadata is missing or empty, or if the type id is missing. The
        // display name, description, category and content type may all stay null.
        if (configurationsMetadata == null || configurationTypeId == null || configurationsMetadata.length == 0) {
            throw new IllegalArgumentException(Resources.getMessage("SPMCFGE0007", new String[] {"configurationMetaData", "configurationTypeId"},
                    DeclarativeConfigurationInstanceFactory.class));
        }

        // Arrays.asList returns a fixed-size list backed by the array, so this list is only read
        // and never grown.
        configurationInstancesMetaData = Arrays.asList(configurationsMetadata);
    }

    @Override
    public ConfigurationType getConfigurationType() {
        // Filled only on the custom-type path below, never on the predefined-type path.
        CategoryDTO category = null;
        // check if id is reused or overriden
        ConfigurationTypesFactory.CommonConifgurationTypes[] values = ConfigurationTypesFactory.CommonConifgurationTypes.values();
        // If the type id matches a predefined common type, that type is returned as is. The
        // display name, description, category and content type from the properties are then
        // ignored.
        for (ConfigurationTypesFactory.CommonConifgurationTypes commonConifgurationType : values) {
            if (commonConifgurationType.getConfigurationType().getId().equals(configurationTypeId)) {
                return commonConifgurationType.getConfigurationType();
            }
        }

        try {
            // valueOf looks up the category id as a predefined category. An unknown id throws
            // IllegalArgumentException and a null id throws NullPointerException; both fall back
            // to a new CategoryDTO built from the raw id and the category display name property.
            CommonConfigurationTypeCategories predefinedCategory = CommonConfigurationTypeCategories.valueOf(configurationTypeCategoryId);
            category = predefinedCategory.getCategoryDTO();
        } catch (IllegalArgumentException | NullPointerException e) {
            category = new CategoryDTO(configurationTypeCategoryId, configurationTypeCategoryDisplayName);
        }
        // Builds a custom type from the activation properties, with the flag fixed to false.
        return new ConfigurationTypeDTO(configurationTypeId, configurationTypeDisplayName, configurationTypeDescription, category, false,
                configurationTypeContentType);
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();
        // A new list of instances is built on every call, in the same order as the metadata
        // declarations.
        for (String configurationInstanceMetaData : configurationInstancesMetaData) {
            ConfigurationInstance configurationInstance =
                    ConfigurationFactory.createConfigurationInstance(configurationInstanceMetaData, configurationTypeId, runtimeComponent,
                            pathResolver.get());
            configurationInstances.add(configurationInstance);
        }
        return configurationInstances;
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status)
            throws IOException {
        // Builds the source from the instance alone; the serializer reads the content and its
        // class from that source.
        ConfigurationSource source = ConfigurationSourceFactory.createConfigurationSource(configurationInstance);
        return configurationSerializer.get().deserialize(source);
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
            Object configurationObject) throws IOException, PlatformManagerException {
        URL configUrl = configurationInstance.getURL();
        ConfigurationSource configurationSource = ConfigurationSourceFactory.createConfigurationSource(configurationInstance, configurationObject);
        // The text is written only after serialization succeeds, using the encoding that the
        // source reports. An exception from either step propagates before any status is chosen.
        String serializedConfig = configurationSerializer.get().serialize(configurationSource);
        FileSystemTools.writeStringToFile(configUrl, serializedConfig, configurationSource.getEncoding());

        Map<String, String> attributes = configurationInstance.getAttributes();
        // initialize state to UNKNOWN
        ConfigurationStatus configurationStatus = ConfigurationStatus.UNKNOWN;
        // The returned status comes from the instance's update-status attribute. If the attributes
        // are null, the key is absent, or the value is not an exact (case-sensitive)
        // ConfigurationStatus constant name, UNKNOWN is returned, and only the last case is
        // logged.
        if (attributes != null
                && attributes.get(DeclarativeConfigurationInstanceFactory.METADATA_PROPERTY.UPDATE_STATUS.getPropertyKey()) != null) {
            String updateStatus = attributes.get(DeclarativeConfigurationInstanceFactory.METADATA_PROPERTY.UPDATE_STATUS.getPropertyKey());
            try {
                configurationStatus = ConfigurationStatus.valueOf(updateStatus);
            } catch (IllegalArgumentException e) {
                //if no state found then return UNKNOWN state
                logger.warn("Status {} not found.", updateStatus);
            }
        }
        return configurationStatus;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {

        /*Not applicable*/
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) {

        /*Not applicable*/
        throw new UnsupportedOperationException();

    }

    // Binds only serializers whose configurationTypeId property equals SPM-CONFIGURATION-FILES.
    // The dynamic, greedy policy lets the container swap in a higher-ranked matching serializer
    // while this component stays active.
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetConfigurationSerializer", target = "(configurationTypeId=SPM-CONFIGURATION-FILES)")
    public void setConfigurationSerializer(ConfigurationSerializer configurtionSerializer) {
        this.configurationSerializer.set(configurtionSerializer);
    }

    public void unsetConfigurationSerializer(ConfigurationSerializer configurtionSerializer) {
        // compareAndSet clears the field only while the serializer being unbound is still the
        // current one. This way an unbind that arrives after a replacement bind does not erase the
        // newer serializer.
        this.configurationSerializer.compareAndSet(configurtionSerializer, null);
    }

    // Uses the default mandatory cardinality with a dynamic policy, so the resolver can be
    // replaced without deactivating the component.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPathResolver")
    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolver.set(pathResolver);
    }

    public void unsetPathResolver(PathResolver resolver) {
        // Applies the same guard as the serializer unbind, so a stale unbind leaves a newer
        // resolver in place.
        this.pathResolver.compareAndSet(resolver, null);
    }
}
