/*
 * Serves the metadata of one configuration type as a single configuration instance per runtime
 * component, built from OSGi component properties. activate reads the mandatory type id, component
 * name and storage directory, plus the optional auto parameters and the "@"-prefixed attributes
 * that fromDefaults later turns into a metadata object. Data passed to updateConfiguration is held
 * in one atomic reference and returned by loadConfiguration until deleteConfiguration clears it,
 * after which defaults are rebuilt. getConfigurationInstances needs activate to have run and a
 * path resolver to be bound, and it deletes the storage directory before naming the XML file
 * inside it.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.configurationtypemetadata.ConfigurationTypeMetadata;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * The generic configuration type metadata implemented {@link ConfigurationManager} service. <p/>
 * This service provides a single configuration instance that manages the parameters and access rules of exactly one given configuration type. The static
 * properties of the configuration type are provided by {@link ConfigurationTypeMetadata}.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonConfigurationTypeMetadataManager implements ConfigurationManager {
    private final static Logger logger = LoggerFactory.getSlf4jLogger(CommonConfigurationTypeMetadataManager.class);


    /** Mandatory property: ID of the described configuration type. */
    public static final String META_CONFIGURATION_TYPE_ID = "metaConfigurationTypeId";
    /** Optional property: Default auto parameters configuration. */
    public static final String AUTO_PARAMETERS = "autoParameters";
    /** Prefix for all optional attribute configuration properties. */
    public static final String ATTRIBUTE_PREFIX = "@";
    /** Identifies the component for the metadata file. */
    public static final String COMPONENT_NAME = "component.name";
    /** Storage directory location. */
    public static final String STORAGE_DIRECTORY = "directory";

    /** Initially provided configuration properties. */
    private Map<String, Object> configuration;
    private String metaConfigurationTypeId;
    private String[] defaultAutoParameters;
    private Map<String, String> defaultAttributes;
    private String componentName;
    private AtomicReference<PathResolver> pathResolver = new AtomicReference<>();
    private AtomicReference<ConfigurationSerializer> configurationSerializer = new AtomicReference<>();
    private String directory;

    /**
     * Raw object last given to updateConfiguration, shared by every runtime component and instance
     * this manager serves; null means loadConfiguration falls back to fromDefaults.
     */
    private AtomicReference<Object> configurationData = new AtomicReference<>();


    /**
     * Activates the {@link CommonConfigurationTypeMetadataManager} with the provided component configuration.
     */
    @Activate
    public void activate(final Map<String, Object> componentConfiguration) {
        // The entry set is taken once and used both for the debug log and for extracting the
        // attributes below.
        final Set<Map.Entry<String, Object>> configEntriesSet = componentConfiguration.entrySet();
        logger.debug("Configuration: {}", configEntriesSet.stream()
                .map(this::entryToString)
                .collect(Collectors.joining(" ")));

        // Must be assigned before the validate calls, because validate reads from this field
        // rather than from the parameter.
        this.configuration = componentConfiguration;
        this.metaConfigurationTypeId = String.valueOf(validate(META_CONFIGURATION_TYPE_ID));
        // Optional: a missing key leaves null, which fromDefaults treats like an empty array; a
        // value that is not a String array fails this cast with ClassCastException.
        this.defaultAutoParameters = (String[]) configuration.get(AUTO_PARAMETERS);
        this.componentName = String.valueOf(validate(COMPONENT_NAME));
        this.directory = String.valueOf(validate(STORAGE_DIRECTORY));

        // Each key starting with "@" becomes an attribute with that leading "@" removed and its
        // value turned into a string, so "@a"=5 becomes "a"="5". Keys are unique and each loses
        // the same first character, so toMap never meets a duplicate key.
        this.defaultAttributes = configEntriesSet.stream()
                .filter(e -> e.getKey().startsWith(ATTRIBUTE_PREFIX))
                .collect(Collectors.toMap(e -> e.getKey().replaceFirst(ATTRIBUTE_PREFIX, ""), e -> String.valueOf(e.getValue())));
        logger.debug("Configuration Attributes: {}", defaultAttributes.entrySet().stream()
                .map(this::entryToString)
                .collect(Collectors.joining(" ")));
    }

    /**
     * Returns the property from the stored map, or throws IllegalArgumentException naming the
     * missing key, which makes activation fail.
     */
    private Object validate(String mandatoryProperty) {
        Object value = configuration.get(mandatoryProperty);
        if (value == null) {
            throw new IllegalArgumentException(String.format("Missing configuration property: %s", mandatoryProperty));
        }

        return value;
    }

    /**
     * String arrays are printed element by element, because the default entry string would show
     * only the array's identity hash.
     */
    private String entryToString(final Map.Entry<String, ? extends Object> entry) {
        if (entry.getValue() instanceof String[]) {
            return String.format("%s=%s", entry.getKey(), Arrays.toString((String[]) entry.getValue()));
        }

        return entry.toString();
    }

    @Override
    public ConfigurationType getConfigurationType() {
        // A new type object is created on every call.
        return ConfigurationTypesFactory.createCommonConfigurationTypeMetadata();
    }

    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(final RuntimeComponentEx runtimeComponent)
            throws PlatformManagerException, MalformedURLException {

        // The cleanup runs on every call, so anything already under the storage directory is
        // deleted each time instances are listed.
        final Path storagePath = cleanUpAndresolveStoragePath(runtimeComponent);

        final String displayName = String.format("Configuration Type \"%s\" Metadata", metaConfigurationTypeId);
        final ConfigurationInstance instance = ConfigurationFactory
                .createConfigurationInstance(runtimeComponent, getConfigurationType().getId(),
                        displayName, displayName, storagePath.toFile().toURI().toURL());
        // This attribute ties the single instance to the configuration type it describes.
        instance.getAttributes().put(META_CONFIGURATION_TYPE_ID, metaConfigurationTypeId);

        // Exactly one instance is returned, in an immutable list.
        return Collections.singletonList(instance);
    }

    /**
     * Resolves the storage path that is relative to the given Runtime component and the manager. An existing path is recursively deleted.
     *
     * @param runtimeComponent Component under management
     * @return The storage path
     * @throws PlatformManagerException
     */
    private Path cleanUpAndresolveStoragePath(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        // The configured directory value is resolved relative to the given runtime component by
        // whichever path resolver is currently bound.
        final String resolve = pathResolver.get().resolve(directory, runtimeComponent);
        final Path storageDirectory = Paths.get(resolve);

        if (Files.exists(storageDirectory)) {
            FileSystemTools.recursiveDelete(storageDirectory.toFile());
        }

        // Only the path is built; no file is written here. A component name of "x" gives "x.xml"
        // inside the storage directory.
        return storageDirectory.resolve(String.format("%s.xml", componentName));
    }

    /**
     * Gets the default configuration type metadata from the given property map.
     *
     * @return The configuration type metadata
     */
    private ConfigurationTypeMetadata fromDefaults() {
        final ConfigurationTypeMetadata configurationTypeMetadataDto = new ConfigurationTypeMetadata();

        // Attributes are copied into the new object, so later edits to it leave defaultAttributes
        // unchanged.
        configurationTypeMetadataDto.getAttributes().putAll(defaultAttributes);

        // A null or empty auto-parameter array leaves the parameters of the metadata unset.
        if (defaultAutoParameters != null && defaultAutoParameters.length > 0) {
            // Each auto-parameter string is split on runs of whitespace into one row: {"a b", "c"}
            // becomes {{"a","b"},{"c"}}. A string with leading whitespace yields an empty first
            // token.
            final List<String[]> collect = Stream.of(defaultAutoParameters)
            //CHECKSTYLE:OFF
            .map(s -> Stream.of(s.split("\\s+"))).map(s -> s.toArray(String[]::new))
            //CHECKSTYLE:ON
                    .collect(Collectors.toList());

            final String[][] parametersArray = collect.toArray(new String[0][]);
            configurationTypeMetadataDto.setParameters(parametersArray);
        }

        return configurationTypeMetadataDto;
    }


    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
                                    ConfigurationInstance configurationInstance, ConfigurationStatus status) {
        // The runtime component, instance and status are ignored; every caller gets the same
        // stored object.
        if (configurationData.get() != null) {
            return configurationData.get();
        }

        // Defaults are rebuilt on each call, so a caller changing the returned object does not
        // alter later defaults.
        return fromDefaults();
    }

    /**
     * The object is stored as given, with no type check or copy, and is returned by reference from
     * loadConfiguration; the status is always CURRENT.
     */
    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
                                                   ConfigurationInstance configurationInstance, Object configurationObject) {
        //Just store the raw data
        configurationData.set(configurationObject);
        return ConfigurationStatus.CURRENT;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {
        // Instances come only from getConfigurationInstances, so creation through this manager is
        // always refused.
        throw new UnsupportedOperationException();
    }

    /**
     * Clearing the stored data makes the next load return freshly built defaults; the status is
     * always DELETED.
     */
    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
                                                   ConfigurationInstance configurationInstance) {
        //No check is done - virtual resource of a common configuration
        configurationData.set(null);
        return ConfigurationStatus.DELETED;
    }


    public void unsetPathResolver(PathResolver pathResolverObsolete) {
        // compareAndSet clears the reference only while the obsolete resolver is still the bound
        // one, so an unbind that arrives after a replacement bind keeps the new resolver.
        pathResolver.compareAndSet(pathResolverObsolete, null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPathResolver")
    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolver.set(pathResolver);
    }

    public void unsetConfigurationSerializer(ConfigurationSerializer serializer) {
        configurationSerializer.compareAndSet(serializer, null);
    }

    /**
     * Optional, dynamic and greedy: the reference may stay null, and a higher-ranked serializer
     * that appears later replaces the bound one.
     */
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetConfigurationSerializer")
    public void setConfigurationSerializer(ConfigurationSerializer serializer) {
        configurationSerializer.set(serializer);
    }

}
