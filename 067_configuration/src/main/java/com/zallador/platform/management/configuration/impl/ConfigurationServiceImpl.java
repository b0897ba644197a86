/*
 * Serves the configuration types and instances of runtime components by passing each request to
 * configuration managers that are bound as OSGi services and picked from a registry by runtime
 * component id, type id and category. Types and instances are cached per runtime component id in
 * two multimaps that share one read-write lock: reads fill the cache on a miss, and binding or
 * unbinding managers, updates and instance-lookup misses clear entries. Create, update and delete
 * first consult the validation service and then call the manager, using its secure variant when a
 * shared secret is passed or found in the environment. Change events are built by comparing old
 * and new configuration objects. Collaborators arrive through dynamic references held in atomic
 * references, and activate registers the object under both service interfaces.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.Constants;
import com.zallador.platform.management.common.component.MultiMap;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSerializersRegistry;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.EnvironmentVariableRetriever;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.InvalidConfigurationInstanceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.events.ConfigurationChangedEventNotifier;
import com.zallador.platform.management.configuration.compare.ConfigurationComparator;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationInstanceEx;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.configuration.validation.ValidationService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Declaring no service keeps Declarative Services from publishing the component itself, because
 * activate registers it by hand under both interface names. Immediate activation starts it as soon
 * as its mandatory single references below are bound.
 */
@Component(service = {}, immediate = true)
public class ConfigurationServiceImpl implements SecureConfigurationService {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(ConfigurationServiceImpl.class);

    // Turns a runtime component id into a RuntimeComponentEx for most public methods. The dynamic
    // reference methods near the end of the class swap it.
    private final AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();

    // Read only through retrieveEnvVar, which throws IllegalStateException while nothing is bound.
    // The check for the secure path can therefore fail when no shared secret is passed.
    private final AtomicReference<EnvironmentVariableRetriever> variableRetrieverRef = new AtomicReference<>();
    // Supplies the serializer for a component and type. ConfigurationComparator uses it to compute
    // differences for update results and change events.
    private final AtomicReference<ConfigurationSerializersRegistry> configurationSerializersRegistryRef = new AtomicReference<>();

    // Holds the bound configuration managers together with their service property maps. The key
    // provider is given the property name runtimeComponentId, and every lookup goes through
    // findServices with a ConfigurationComponentMatcher.
    private final ServiceRegistry<ConfigurationManager> configurationServiceComponents = new ServiceRegistryImpl<>(
                                                                                                                   new SimpleKeyProvider(
                                                                                                                                          "runtimeComponentId"));

    // Name of the environment variable whose value becomes the shared secret whenever a caller
    // passes none. Its presence alone can route calls to a SecureConfigurationManager.
    private static final String CC_SHARED_SECRED_ENV_VAR_NAME = "CC_SHARED_SECRET";

    /**
     * Caches the {@link ConfigurationInstance}s per runtime component id.
     */
    private final MultiMap<String /* Runtime Component Id */, ConfigurationInstanceEx> configurationInstances = new MultiMap<>(new MultiMap.CollectionsFactory<String, ConfigurationInstanceEx>() {
        // Each runtime component id maps to a HashSet, so an instance equal to one already cached,
        // judged by its equals, is stored only once.
        @Override
        public Collection<ConfigurationInstanceEx> createValuesCollection() {
            return new HashSet<>();
        }

        @Override
        public Map<String, Collection<ConfigurationInstanceEx>> createMap() {
            // The outer map is concurrent, but the fill-then-read steps span several calls, so
            // they still run under the lock below.
            return new ConcurrentHashMap<>();
        }

    });

    /**
     * Stores the {@link ConfigurationType}s per runtime component id.
     */
    private final MultiMap<String /* Runtime Component Id */, ConfigurationType> configurationTypes = new MultiMap<>();

    // One lock guards both caches. Lookups take the read lock, while fills, removals and clears
    // take the write lock. Managers are queried between the two lock phases, so no manager call
    // runs while the lock is held.
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock(), w = rwl.writeLock();

    // Passed to ConfigurationChangedEventNotifier after creation, update and deletion. If
    // EventAdmin is unbound when an event is built, the notifier receives null.
    private final AtomicReference<EventAdmin> eventAdminRef = new AtomicReference<>();

    // Consulted by the validate methods, which create, update and delete call before they reach a
    // manager.
    private final AtomicReference<ValidationService> validationServiceRef = new AtomicReference<>();

    // Set by activate and unregistered by deactivate. It stays null when activate received no
    // context, and deactivate then does nothing.
    private ServiceRegistration<?> serviceRegistration;

    // A non-empty cached collection is returned directly. Otherwise every matching manager reports
    // its single type, and the union is cached. Because an empty cached collection counts as a
    // miss, a component without managers is queried again on every call.
    @Override
    public Collection<ConfigurationType> getConfigurationTypes(String runtimeComponentId) throws IOException, PlatformManagerException {
        // Resolving the component first makes an id the inventory rejects fail before any cache
        // access. The component also supplies the category used to match managers.
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        Collection<ConfigurationType> cachedTypes = null;

        r.lock();
        try {
            cachedTypes = configurationTypes.get(runtimeComponentId);
        } finally {
            r.unlock();
        }

        if (cachedTypes != null && !cachedTypes.isEmpty()) {
            // Wraps what the cache returned in a read-only view without copying it, so callers
            // cannot change the cache through the result.
            return Collections.unmodifiableCollection(cachedTypes);
        }

        // Cycle through Configuration Managements and aggregate
        // Configuration Types.
        Set<ConfigurationType> retrievedConfigurationTypes = new HashSet<ConfigurationType>();

        // Matches managers by component id, the wildcard type "*" and the category name of the
        // component.
        final Collection<ConfigurationManager> configManagers = getConfigurationManagers(runtimeComponent);
        if (!configManagers.isEmpty()) {
            final Iterator<ConfigurationManager> iter = configManagers.iterator();
            while (iter.hasNext()) {
                // Each manager contributes exactly one type. The HashSet merges managers that
                // report equal types.
                final ConfigurationType configurationType = iter.next().getConfigurationType();
                retrievedConfigurationTypes.add(configurationType);
            }
        }

        w.lock();
        try {
            // putAll adds to whatever another thread stored between the read and this point.
            // Reading back under the same write lock returns the merged collection.
            configurationTypes.putAll(runtimeComponentId, retrievedConfigurationTypes);
            cachedTypes = configurationTypes.get(runtimeComponentId);
        } finally {
            w.unlock();
        }

        // Covers MultiMap returning nothing for this id, for example when no manager matched. The
        // caller then gets an empty read-only collection.
        if (cachedTypes == null) {
            cachedTypes = new ArrayList<>();
        }
        return Collections.unmodifiableCollection(cachedTypes);
    }

    // Searches getConfigurationTypes linearly for the id. A null id and an id with no match both
    // end in an IllegalArgumentException carrying a localized message.
    @Override
    public ConfigurationType getConfigurationType(String runtimeComponentId, String configurationTypeId) throws IOException, PlatformManagerException {

        if (configurationTypeId == null) {
            final String exceptionMsg = Resources.getMessage("SPMCFGE0000", ConfigurationServiceImpl.class);
            throw new IllegalArgumentException(exceptionMsg);
        }

        // The result is discarded, because getConfigurationTypes below resolves the component
        // again itself.
        getRuntimeComponent(runtimeComponentId);

        for (final ConfigurationType configurationType : getConfigurationTypes(runtimeComponentId)) {
            if (configurationTypeId.equals(configurationType.getId())) {
                return configurationType;
            }
        }

        // Reached only when no cached or fetched type has this id. The id is the single
        // substitution in the message.
        final String exceptionMsg = Resources.getMessage("SPMCFGE0001", new String[] { configurationTypeId }, ConfigurationServiceImpl.class);
        throw new IllegalArgumentException(exceptionMsg);

    }

    // Copies into a new ArrayList, so the caller gets a snapshot typed as ConfigurationInstance
    // that is detached from the cache.
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(final String runtimeComponentId) throws PlatformManagerException {
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        return new ArrayList<ConfigurationInstance>(getConfigurationInstances(runtimeComponent));
    }

    // Read-through cache for instances, following the same pattern as getConfigurationTypes. A
    // non-empty cached set wins; otherwise instances are fetched, validated and wrapped without
    // any lock, then merged into the cache under the write lock.
    private Collection<ConfigurationInstanceEx> getConfigurationInstances(final RuntimeComponentEx runtimeComponent) {
        String runtimeComponentId = runtimeComponent.getId();

        Collection<ConfigurationInstanceEx> cachedInstances = null;
        r.lock();
        try {
            cachedInstances = configurationInstances.get(runtimeComponentId);
        } finally {
            r.unlock();
        }

        if (cachedInstances != null && !cachedInstances.isEmpty()) {
            return Collections.unmodifiableCollection(cachedInstances);
        }

        // Runs with no lock held, so calls to the managers never block cache readers.
        final Set<ConfigurationInstanceEx> retrievedConfigurationInstances = retrieveConfigurationInstances(runtimeComponent);
        w.lock();
        try {
            configurationInstances.putAll(runtimeComponentId, retrievedConfigurationInstances);
            cachedInstances = configurationInstances.get(runtimeComponentId);
        } finally {
            w.unlock();
        }
        // Covers MultiMap returning nothing when no manager yielded a valid instance.
        if (cachedInstances == null) {
            cachedInstances = new ArrayList<>();
        }
        return Collections.unmodifiableCollection(cachedInstances);
    }

    /**
     * Basic validations when reading configuration instances from configuration managers.
     * 
     * @param configurationInstance - configuration instance to validate.
     * @param configurationManager - configuration manager providing the instance.
     * @throws ConfigurationValidationException - when the configuration type of the instance doesn't match the one of
     *         the configuration manager, or the configuration instance doesn't define a valid ID.
     */
    private void validateReadConfigurationInstances(
            final ConfigurationInstance configurationInstance,
            final ConfigurationManager configurationManager)
            throws ConfigurationValidationException {
        // Collects every problem before throwing, so one exception can report both a type mismatch
        // and an invalid id.
        final List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        try {
            // The type id of the instance must equal the id of the type its own manager reports.
            // An IOException from that lookup becomes an error message instead of ending
            // validation early.
            if (!configurationManager.getConfigurationType().getId().equals(configurationInstance.getConfigurationTypeId())) {
                final ValidationMessage msg = ValidationMessage.Factory.create(
                        Severity.ERROR,
                        Resources.getMessage("SPMCFGE0105", ConfigurationServiceImpl.class),
                        Resources.getExplanation("SPMCFGE0105", null, ConfigurationServiceImpl.class.getClassLoader()));
                messages.add(msg);
            }
        } catch (IOException e) {
            // The message of the cause, when there is one, becomes the details; otherwise the
            // details stay null.
            final ValidationMessage msg = ValidationMessage.Factory.create(
                    Severity.ERROR,
                    e.getMessage(),
                    e.getCause() != null ? e.getCause().getMessage() : null);
            messages.add(msg);
        }

        final String id = configurationInstance.getId();
        // A null id is rejected before decodeId runs. Otherwise the decoded form, not the raw id,
        // must match Constants.URI_FRIENDLY_PATTERN.
        if (id == null || !Constants.URI_FRIENDLY_PATTERN.matcher(ConfigurationFactory.decodeId(id)).matches()) {
            final ValidationMessage msg = ValidationMessage.Factory.create(Severity.ERROR,
                    String.format("Configuration Instance Id \"%s\" is not valid. Skipping Configuration Instance...", id),
                    "It must not be null and must contain only URL allowed characters excluding URL reserved characters.");
            messages.add(msg);
        }

        // Throws only if at least one message was added. An instance that passes both checks
        // returns normally.
        if (!messages.isEmpty()) {
            throw new ConfigurationValidationException(messages);
        }

    }

    // Asks each manager that matches the component for its instances. Null entries are skipped,
    // and instances that fail validation are logged and dropped. Valid instances are wrapped
    // together with the manager that produced them, so load, update and delete can route to that
    // manager later. The result may be empty but is never null.
    private Set<ConfigurationInstanceEx> retrieveConfigurationInstances(final RuntimeComponentEx runtimeComponent) {
        final Set<ConfigurationInstanceEx> retrievedConfigurationInstances = new HashSet<ConfigurationInstanceEx>();
        final Collection<ConfigurationManager> configManagers = getConfigurationManagers(runtimeComponent);

        if (!configManagers.isEmpty()) {
            final Iterator<ConfigurationManager> iter = configManagers.iterator();
            while (iter.hasNext()) {
                final ConfigurationManager configManager = iter.next();

                Collection<ConfigurationInstance> configurationInstnaces = null;
                try {
                    // Catches every Exception, runtime ones included, so one failing manager is
                    // logged and skipped while the others still contribute.
                    configurationInstnaces = configManager.getConfigurationInstances(runtimeComponent);
                } catch (Exception e) {
                    logger.error("[SPMCFGE0123]", runtimeComponent, e);
                }

                if (configurationInstnaces != null) {

                    for (final ConfigurationInstance confInstance : configurationInstnaces) {
                        if (confInstance == null) {
                            logger.trace("Configuration Manager {} returns \"null\" Configuration Instance.", configManager);
                            continue;
                        }
                        try {

                            validateReadConfigurationInstances(confInstance, configManager);

                            // The wrapper records which manager reported the instance.
                            // getConfigurationManager on it later decides where load, update and
                            // delete go.
                            final ConfigurationInstanceExImpl configInstance = new ConfigurationInstanceExImpl(confInstance, configManager);

                            // The first instance added wins. A later equal instance, even from
                            // another manager, is only logged and then dropped.
                            if (!retrievedConfigurationInstances.add(configInstance)) {
                                logger.warn("Configuration instance {} is duplicated and therefore ignored.", configInstance);
                            }

                        } catch (ConfigurationValidationException e) {
                            // we just handle the validation errors
                            logger.warn("Validation of Configuration Instance failed: {} ", confInstance.getId(), e);
                        }
                    }
                }
            }
        }
        return retrievedConfigurationInstances;
    }

    // Goes through the read-through cache, so a cache miss here reloads from the managers. A null
    // id never matches. Without a match it logs at debug level and throws
    // InvalidConfigurationInstanceException with the requested id.
    private ConfigurationInstanceEx getConfigurationInstance(RuntimeComponentEx runtimeComponent, String configurationInstanceId) throws PlatformManagerException {
        for (final ConfigurationInstanceEx configurationInstance : getConfigurationInstances(runtimeComponent)) {
            if (configurationInstanceId != null && configurationInstanceId.equals(configurationInstance.getId())) {
                return configurationInstance;
            }
        }

        logger.debug(getInvalidConfigurationInstanceMessage(configurationInstanceId));

        throw new InvalidConfigurationInstanceException(configurationInstanceId);
    }

    // Resolves message SPMCFGE0002 with the instance id as its only substitution. The resources
    // are looked up against ConfigurationInstanceImpl rather than this class.
    private String getInvalidConfigurationInstanceMessage(String configurationInstanceId) {
        final String[] msgSubstitutions = { configurationInstanceId };
        return Resources.getMessage("SPMCFGE0002", msgSubstitutions, ConfigurationInstanceImpl.class);
    }

    // Uses the plain lookup, not getCachedConfigurationInstance, so an unknown id throws without
    // first refreshing the cache.
    @Override
    public ConfigurationInstance getConfigurationInstance(String runtimeComponentId, String configurationInstanceId) throws PlatformManagerException {
        return getConfigurationInstance(getRuntimeComponent(runtimeComponentId), configurationInstanceId);
    }

    // Passing a null secret leaves the CC_SHARED_SECRET environment variable as the only thing
    // that can select the secure path.
    @Override
    public Object loadConfiguration(String runtimeComponentId, String configurationInstanceId, ConfigurationStatus configurationStatus) throws IOException, PlatformManagerException {
        return loadConfiguration(runtimeComponentId, configurationInstanceId, configurationStatus, null);
    }

    // Finds the instance, refreshing the cache once on a miss, and loads through the manager
    // recorded on it. A null result from the manager becomes an IllegalStateException, so callers
    // never receive null.
    private Object loadConfiguration(RuntimeComponentEx runtimeComponent,
                                     String configurationInstanceId,
                                     ConfigurationStatus configurationStatus,
                                     String sharedSecret
            ) throws IOException, PlatformManagerException {

        final ConfigurationInstanceEx configurationInstance = getCachedConfigurationInstance(runtimeComponent, configurationInstanceId);
        final ConfigurationManager configManager = configurationInstance.getConfigurationManager();
        Object configuration = null;
        // Example: no secret is passed, CC_SHARED_SECRET is set and the manager is a
        // SecureConfigurationManager, so the secure load runs with a context built from the
        // variable. With the same variable and a plain manager, the ordinary load runs.
        if (shouldUseSecurityContext(configManager, sharedSecret)) {
            configuration = ((SecureConfigurationManager) configManager).loadConfiguration(runtimeComponent, configurationInstance,
                    configurationStatus,
                    createSecurityContext(sharedSecret));
        } else {
            configuration = configManager.loadConfiguration(runtimeComponent, configurationInstance, configurationStatus);
        }
        if (configuration == null) {
            final String exceptionMsg = Resources.getMessage("SPMCFGE0003", ConfigurationServiceImpl.class);
            throw new IllegalStateException(exceptionMsg);
        }
        logger.trace(configuration.toString());
        return configuration;
    }

    // The order matters: locate the instance, validate the deletion, announce that deletion is in
    // progress, then let the manager delete. Any status except NOT_DELETED removes the instance
    // from the cache, while NOT_DELETED sends a deletion-failed event instead.
    @Override
    public ConfigurationStatus deleteConfiguration(final String runtimeComponentId, String configurationInstanceId) throws IOException, PlatformManagerException {

        logger.debug("Delete Configuration Instance {} of Runtime Component {}.", configurationInstanceId, runtimeComponentId);

        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final ConfigurationInstanceEx configurationInstance = getCachedConfigurationInstance(runtimeComponent, configurationInstanceId);

        // validateDeleteConfiguration resolves the component and instance again and loads the
        // current configuration before it consults the validation service.
        validateDeleteConfiguration(runtimeComponent.getId(), configurationInstance.getId());

        final ConfigurationManager configManager = configurationInstance.getConfigurationManager();
        // Must run before the manager call, because the event is built by loading the
        // configuration, which would no longer exist after a successful deletion.
        notifyEventListenersOfConfigurationDeletionInProgress(runtimeComponent, configurationInstance);
        final ConfigurationStatus status = configManager.deleteConfiguration(runtimeComponent, configurationInstance);
        if (status != ConfigurationStatus.NOT_DELETED) {
            this.w.lock();
            try {
                // Only this instance leaves the cache. The other cached instances and types of the
                // component stay.
                this.configurationInstances.remove(runtimeComponentId, configurationInstance);
            } finally {
                this.w.unlock();
            }
        } else {
            // The configuration still exists because deletion did not happen, so it can be loaded
            // again to list what failed.
            notifyEventListenersOfConfigurationDeletionFailed(runtimeComponent, configurationInstance);
        }

        logger.trace(status.toString());
        return status;
    }

    @Override
    public ConfigurationInstance createConfiguration(String runtimeComponentId, String configurationTypeId, Object configuration)
            throws IOException, PlatformManagerException {
        logger.debug("Create Configuration of Type {} and Runtime Component {}.", configurationTypeId, runtimeComponentId);
        // The null secret leaves the choice of secure path to the environment variable.
        return createConfiguration(runtimeComponentId, configurationTypeId, configuration, null);
    }

    @Override
    public ConfigurationStatus updateConfiguration(String runtimeComponentId, String configurationInstanceId, Object configuration) throws IOException,
            PlatformManagerException {
        // The null secret leaves the choice of secure path to the environment variable.
        return updateConfiguration(runtimeComponentId, configurationInstanceId, configuration, null);
    }

    @Override
    public ConfigurationUpdateResult updateConfigurationAndReturnResult(String runtimeComponentId, String configurationInstanceId, Object configuration) throws IOException,
            PlatformManagerException {
        // The null secret leaves the choice of secure path to the environment variable.
        return updateConfigurationAndReturnResult(runtimeComponentId, configurationInstanceId, configuration, null);
    }

    // Retries once. On a miss it drops the cached entries of this component and looks again, which
    // refetches from the managers. An id that is still unknown throws
    // InvalidConfigurationInstanceException from the second lookup.
    private ConfigurationInstanceEx getCachedConfigurationInstance(RuntimeComponentEx runtimeComponent, String configurationInstanceId) throws PlatformManagerException {
        try {
            return getConfigurationInstance(runtimeComponent, configurationInstanceId);
        } catch (InvalidConfigurationInstanceException e) {
            // Update Cache
            Map<String, String> properties = new HashMap<>();
            properties.put("runtimeComponentId", runtimeComponent.getId());
            // The map has the same shape as service properties, so updateCache clears only this
            // component instead of the whole cache.
            updateCache(properties);
            return getConfigurationInstance(runtimeComponent, configurationInstanceId);
        }
    }

    @Override
    public ConfigurationStatus getConfigurationStatus(String runtimeComponentId, String configurationInstanceId) {
        // TODO: Implement this method.
        return ConfigurationStatus.UNKNOWN;
    }

    // Finds the manager for one exact type and is used only for creation. When several managers
    // match, the iteration order of findServices picks the first. No match throws
    // IllegalArgumentException.
    private ConfigurationManager getConfigurationManager(RuntimeComponentEx runtimeComponent,
                                                         String configurationTypeId) {
        // Rejects a null component id or type id before a matcher is built.
        assertArguments(runtimeComponent.getId(), configurationTypeId);

        final ConfigurationComponentMatcher matcher = new ConfigurationComponentMatcher(
                runtimeComponent.getId(),
                configurationTypeId,
                runtimeComponent.getCategory().toString());

        final Iterator<ConfigurationManager> matchingManagers = configurationServiceComponents.findServices(matcher).iterator();
        final ConfigurationManager configurationManager = matchingManagers.hasNext() ? matchingManagers.next() : null;
        if (configurationManager == null) {

            final String exceptionMsg = Resources.getMessage("SPMCFGE0005", ConfigurationServiceImpl.class);
            throw new IllegalArgumentException(exceptionMsg);
        }
        return configurationManager;
    }

    // The wildcard type "*" lets every manager of this component match, whatever type it serves.
    private Collection<ConfigurationManager> getConfigurationManagers(final RuntimeComponentEx runtimeComponent) {
        final ConfigurationComponentMatcher matcher = new ConfigurationComponentMatcher(
                runtimeComponent.getId(),
                "*",
                runtimeComponent.getCategory().name());
        return configurationServiceComponents.findServices(matcher);
    }

    // Delegates to whichever inventory service is bound at the time of the call.
    private RuntimeComponentEx getRuntimeComponent(String runtimeComponentId) throws PlatformManagerException {
        return inventoryService.get().getRuntimeComponent(runtimeComponentId);
    }

    // Delegates to the bound registry. The update and event paths pass its result to
    // ConfigurationComparator.
    @Override
    public ConfigurationSerializer getConfigurationSerializer(final String runtimeComponentId, final String configurationTypeId) throws PlatformManagerException {
        return configurationSerializersRegistryRef.get().getConfigurationSerializer(runtimeComponentId, configurationTypeId);
    }

    // Takes service-property-style maps. A missing runtimeComponentId, or one containing "*",
    // clears both caches entirely; any other id drops only that component. Example: {} or
    // {runtimeComponentId: "*"} empties everything, while {runtimeComponentId: "rc1"} removes just
    // the types and instances of rc1.
    public void updateCache(final Map<String, String> properties) {
        final String runtimeComponentId = properties.get("runtimeComponentId");
        this.w.lock();
        try {
            if (runtimeComponentId == null || runtimeComponentId.contains("*") /* Wildcard */) {
                logger.trace("Clearing up whole cache.");
                configurationInstances.clear();
                configurationTypes.clear();
            } else {
                logger.trace("Clearing up cache for runtime component {}.", runtimeComponentId);
                configurationInstances.remove(runtimeComponentId);
                configurationTypes.remove(runtimeComponentId);
            }
        } finally {
            this.w.unlock();
        }
    }

    // Resolves the component once and hands it to the private overload, which chooses between the
    // secure and plain paths.
    @Override
    public Object loadConfiguration(String runtimeComponentId, String configurationInstanceId, ConfigurationStatus status, String sharedSecret) throws IOException,
            PlatformManagerException {
        logger.debug("Loading Configuration Instance {} of Runtime Component {}.", configurationInstanceId, runtimeComponentId);
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        return loadConfiguration(runtimeComponent, configurationInstanceId, status, sharedSecret);
    }

    // Validates the new configuration against the current one, which loads the current
    // configuration first. The messages are logged and the update goes ahead. After the manager
    // call it clears the cache of this component. Unlike updateConfigurationAndReturnResult, it
    // sends no change event.
    @Override
    public ConfigurationStatus updateConfiguration(
            String runtimeComponentId,
            String configurationInstanceId,
            Object configuration,
            String sharedSecret
            ) throws IOException,
            PlatformManagerException {

        logger.debug("Updating configuration {} of runtime component {}.", configurationInstanceId, runtimeComponentId);
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final Collection<ValidationMessage> validationMessages = validateExistingConfiguration(runtimeComponentId, configurationInstanceId, configuration,
                                                                                               sharedSecret);
        // Writes messages at info level only when there are any; their severity does not stop the
        // update.
        logValidationMessages(runtimeComponentId, configurationInstanceId, validationMessages);

        final ConfigurationInstanceEx configurationInstance = getCachedConfigurationInstance(runtimeComponent, configurationInstanceId);
        final ConfigurationManager configManager = configurationInstance.getConfigurationManager();
        ConfigurationStatus configurationStatus = null;

        if (shouldUseSecurityContext(configManager, sharedSecret)) {
            configurationStatus = ((SecureConfigurationManager) configManager).updateConfiguration(runtimeComponent, configurationInstance, configuration,
                    createSecurityContext(sharedSecret));
        } else {
            configurationStatus = configManager.updateConfiguration(runtimeComponent, configurationInstance, configuration);
        }

        // Update cache
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put("runtimeComponentId", runtimeComponentId);
        // Cleared after the manager call, so the next read fetches instances as the manager now
        // reports them.
        updateCache(properties);

        logger.trace(configurationStatus.toString());
        return configurationStatus;
    }

    // Returns without logging for a null or empty collection, so clean validations leave no info
    // entry.
    private void logValidationMessages(
            final String runtimeComponentId,
            final String configurationInstanceId,
            final Collection<ValidationMessage> validationMessages) {
        if (validationMessages == null || validationMessages.isEmpty()) {
            return;
        }
        logger.info(createValidationMessageLogRepresentation(runtimeComponentId, configurationInstanceId, validationMessages));
    }

    // Builds one header line and then one line per message in the form severity, message, details.
    // Example: an ERROR with message "bad" and null details adds the line "ERROR bad null "
    // followed by a line separator.
    private String createValidationMessageLogRepresentation(
            final String runtimeComponentId,
            final String configurationInstanceId,
            final Collection<ValidationMessage> validationMessages) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("Validation of Configuration %s of runtime component %s:%n", configurationInstanceId, runtimeComponentId));
        validationMessages.stream().forEach(vm -> sb.append(String.format("%s %s %s %n", vm.getSeverity(), vm.getMessage(), vm.getDetails())));
        return sb.toString();
    }

    // Loads the current configuration, compares it with the new one, applies the update, stores
    // the status in the comparison result, clears the cache of this component and sends a change
    // event. The comparison must come before the update, because afterwards the stored
    // configuration would already equal the new one.
    @Override
    public ConfigurationUpdateResult updateConfigurationAndReturnResult(String runtimeComponentId,
                                                                        String configurationInstanceId,
                                                                        final Object configuration,
                                                                        String sharedSecret) throws IOException, PlatformManagerException {

        logger.debug("Update configuration {} of runtime component {}.", configurationInstanceId, runtimeComponentId);
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        validateExistingConfiguration(runtimeComponentId, configurationInstanceId, configuration, sharedSecret);
        // Read now so the change event can name the parent of the component.
        final String runtimeComponentParentId = runtimeComponent.getRuntimeParentId();
        final ConfigurationInstanceEx configurationInstance = getCachedConfigurationInstance(runtimeComponent, configurationInstanceId);
        final ConfigurationManager configManager = configurationInstance.getConfigurationManager();
        ConfigurationUpdateResult configurationUpdateResult = null;
        try {
            // Compare the current configuration with the new one.
            Object oldconfigurationData = null;
            if (shouldUseSecurityContext(configManager, sharedSecret)) {
                oldconfigurationData = ((SecureConfigurationManager) configManager).loadConfiguration(runtimeComponent, configurationInstance, ConfigurationStatus.CURRENT,
                        createSecurityContext(sharedSecret));
            } else {
                oldconfigurationData = configManager.loadConfiguration(runtimeComponent, configurationInstance, ConfigurationStatus.CURRENT);
            }
            Object newConfigurationData = configuration;
            // The comparator uses the serializer for this component and type. A JAXBException is
            // wrapped into PlatformManagerException, and because the update comes later, a failed
            // comparison means no update is attempted.
            configurationUpdateResult = new ConfigurationComparator(getConfigurationSerializer(runtimeComponentId, configurationInstance.getConfigurationTypeId()))
                    .compare(oldconfigurationData, newConfigurationData);
        } catch (JAXBException e) {
            throw new PlatformManagerException(e);
        }

        ConfigurationStatus configurationStatus = null;
        // As in the load above, an explicit secret or the environment variable selects the secure path.
        if (shouldUseSecurityContext(configManager, sharedSecret)) {
            configurationStatus = ((SecureConfigurationManager) configManager).updateConfiguration(runtimeComponent, configurationInstance, configuration,
                    createSecurityContext(sharedSecret));
        } else {
            configurationStatus = configManager.updateConfiguration(runtimeComponent, configurationInstance, configuration);
            
        }
        // Merges the status from the manager into the comparison result that is returned to the
        // caller.
        configurationUpdateResult.setConfigurationStatus(configurationStatus);
        // Update cache
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put("runtimeComponentId", runtimeComponentId);
        updateCache(properties);

        // Sent after the cache is cleared. It names the type, component, parent and instance
        // together with the computed differences.
        final ConfigurationChangedEventNotifier configChangedEventNotifier = new ConfigurationChangedEventNotifier();
        configChangedEventNotifier.notifyEventListeners(eventAdminRef.get(), configurationUpdateResult, configurationInstance.getConfigurationTypeId(), runtimeComponentId, runtimeComponentParentId, configurationInstanceId);
        logger.trace(configurationStatus.toString());
        return configurationUpdateResult;
    }

    // An explicit secret takes precedence over the CC_SHARED_SECRET variable. When neither exists
    // the result is null, which the validate methods pass on to the validation service because
    // they call this unconditionally.
    private ConfigurationSecurityContext createSecurityContext(String sharedSecret) {
        if (sharedSecret != null) {
            return new PBEConfigurationSecurityContext(sharedSecret);
        }
        String envSharedSecret = retrieveEnvVar(CC_SHARED_SECRED_ENV_VAR_NAME);
        if (envSharedSecret != null) {
            return new PBEConfigurationSecurityContext(envSharedSecret);
        }
        return null;
    }

    // Consults the validation service, finds the manager for the exact type, creates the instance,
    // then records it in the cache and announces it. When the manager returns null, the cache is
    // left untouched and null is returned.
    @Override
    public ConfigurationInstance createConfiguration(String runtimeComponentId, String configurationTypeId, Object configuration,
            String sharedSecret) throws IOException, PlatformManagerException {
        // Logged at trace level with the full configuration data included.
        logger.trace("Create Configuration of Type {} and Runtime Component {}. Configuration Data {}.", configurationTypeId, runtimeComponentId, configuration);

        // Validate new configuration
        validateNewConfiguration(runtimeComponentId, configurationTypeId, configuration, sharedSecret);
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final ConfigurationManager configManager = getConfigurationManager(runtimeComponent, configurationTypeId);

        ConfigurationInstance configurationInstance = null;
        if (shouldUseSecurityContext(configManager, sharedSecret)) {
            configurationInstance = ((SecureConfigurationManager) configManager).createConfiguration(runtimeComponent, configuration,
                    createSecurityContext(sharedSecret));
        } else {
            configurationInstance = configManager.createConfiguration(runtimeComponent, configuration);
        }
        if (configurationInstance != null) {
            // Fills the cache before the put. Otherwise the put could leave a one-element set,
            // which the non-empty check would treat as a complete cache hit that hides the other
            // instances of this component.
            getConfigurationInstances(runtimeComponent);
            w.lock();
            try {
                this.configurationInstances.put(runtimeComponentId, new ConfigurationInstanceExImpl(configurationInstance, configManager));
                // Runs while the write lock is held, so cache readers and writers wait until the
                // notification call returns.
                notifyEventListenersOfConfigurationCreation(runtimeComponent, configuration, configurationInstance);
            } finally {
                w.unlock();
            }
        }

        logger.debug("Created Configuration Instance {}.", configurationInstance);
        return configurationInstance;
    }

    // True only when a secret is available, either passed or in the environment, and the manager
    // implements SecureConfigurationManager. A non-null argument skips the environment lookup;
    // otherwise the variable is read on every call, even for a plain manager.
    private boolean shouldUseSecurityContext(ConfigurationManager configManager, String sharedSecret) {
        return (sharedSecret != null
                || retrieveEnvVar(CC_SHARED_SECRED_ENV_VAR_NAME) != null)
                && configManager instanceof SecureConfigurationManager;
    }

    // Fails fast with IllegalStateException while no retriever is bound, instead of treating the
    // variable as absent.
    private String retrieveEnvVar(String env) {
        EnvironmentVariableRetriever retriever = variableRetrieverRef.get();
        if (retriever == null) {
            throw new IllegalStateException("EnvironmentVariableRetriever not set.");
        }
        return retriever.getEnvironmentVariableValue(env);
    }

    // Compares a fresh no-argument instance of the configuration's class with the new
    // configuration, so the result describes the whole configuration as a change from empty. A
    // JAXBException is only logged, because the instance has already been created.
    private void notifyEventListenersOfConfigurationCreation(final RuntimeComponentEx runtimeComponent,
                                                             final Object configuration,
                                                             final ConfigurationInstance configurationInstance) throws PlatformManagerException, IOException {
        final String runtimeComponentId = runtimeComponent.getId();
        final String runtimeParentId = runtimeComponent.getRuntimeParentId();
        final String configurationTypeId = configurationInstance.getConfigurationTypeId();
        final String configurationInstanceId = configurationInstance.getId();
        try {
            final Object emptyConfiguration = createEmptyObject(configuration);
            final ConfigurationUpdateResult configurationUpdateResult = new ConfigurationComparator(getConfigurationSerializer(runtimeComponentId, configurationTypeId)).compare(emptyConfiguration, configuration);
            // Events carry UNKNOWN, because no manager status exists for a creation.
            configurationUpdateResult.setConfigurationStatus(ConfigurationStatus.UNKNOWN);
            final ConfigurationChangedEventNotifier configurationChangedEventNotifier = new ConfigurationChangedEventNotifier();
            configurationChangedEventNotifier.notifyEventListeners(eventAdminRef.get(),
                                                                   configurationUpdateResult,
                                                                   configurationTypeId,
                                                                   runtimeComponentId,
                                                                   runtimeParentId,
                                                                   configurationInstanceId);
        } catch (JAXBException e) {
            logger.error("Notifying event listeners of configuration creation failed.", e);
        }
    }
    
    // Loads the configuration still in place and compares it with an empty instance. The entries
    // reported as deleted are then moved into deletionInProgress, since the manager has not
    // deleted anything yet.
    private void notifyEventListenersOfConfigurationDeletionInProgress(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance) throws PlatformManagerException, IOException {
        final String runtimeComponentId = runtimeComponent.getId();
        final String runtimeParentId = runtimeComponent.getRuntimeParentId();
        final String configurationTypeId = configurationInstance.getConfigurationTypeId();
        final String configurationInstanceId = configurationInstance.getId();
        try {
            // A null secret means only the environment variable can choose the secure load here.
            // UNKNOWN is passed as the status to load.
            final Object configuration = loadConfiguration(runtimeComponent, configurationInstanceId, ConfigurationStatus.UNKNOWN, null);
            final Object emptyConfiguration = createEmptyObject(configuration);
            final ConfigurationUpdateResult configurationUpdateResult = new ConfigurationComparator(getConfigurationSerializer(runtimeComponentId, configurationTypeId)).compare(configuration, emptyConfiguration);
            // Moves the entries and then empties the deleted list, so listeners do not see them
            // reported as deleted.
            configurationUpdateResult.getDeletionInProgress().addAll(configurationUpdateResult.getDeleted());
            configurationUpdateResult.getDeleted().clear();
            configurationUpdateResult.setConfigurationStatus(ConfigurationStatus.UNKNOWN);
            final ConfigurationChangedEventNotifier configurationChangedEventNotifier = new ConfigurationChangedEventNotifier();
            configurationChangedEventNotifier.notifyEventListeners(
                                                                   eventAdminRef.get(),
                                                                   configurationUpdateResult,
                                                                   configurationTypeId,
                                                                   runtimeComponentId,
                                                                   runtimeParentId,
                                                                   configurationInstanceId);
        } catch (JAXBException e) {
            logger.error("Notifying event listeners of configuration deletion in progress failed.", e);
        }
    }
    
    // Same comparison as the in-progress event, but the entries reported as deleted are moved into
    // deletionFailed after the manager returned NOT_DELETED.
    private void notifyEventListenersOfConfigurationDeletionFailed(final RuntimeComponentEx runtimeComponent,
            final ConfigurationInstance configurationInstance) throws PlatformManagerException, IOException {
        final String runtimeComponentId = runtimeComponent.getId();
        final String runtimeParentId = runtimeComponent.getRuntimeParentId();
        final String configurationTypeId = configurationInstance.getConfigurationTypeId();
        final String configurationInstanceId = configurationInstance.getId();
        try {
            final Object configuration = loadConfiguration(runtimeComponent, configurationInstanceId, ConfigurationStatus.UNKNOWN, null);
            final Object emptyConfiguration = createEmptyObject(configuration);
            final ConfigurationUpdateResult configurationUpdateResult = new ConfigurationComparator(getConfigurationSerializer(runtimeComponentId, configurationTypeId)).compare(configuration, emptyConfiguration);
            // Moves the entries and then empties the deleted list, so the event reports these
            // entries only as failed deletions.
            configurationUpdateResult.getDeletionFailed().addAll(configurationUpdateResult.getDeleted());
            configurationUpdateResult.getDeleted().clear();
            configurationUpdateResult.setConfigurationStatus(ConfigurationStatus.UNKNOWN);
            final ConfigurationChangedEventNotifier configurationChangedEventNotifier = new ConfigurationChangedEventNotifier();
            configurationChangedEventNotifier.notifyEventListeners(
                                                                   eventAdminRef.get(),
                                                                   configurationUpdateResult,
                                                                   configurationTypeId,
                                                                   runtimeComponentId,
                                                                   runtimeParentId,
                                                                   configurationInstanceId);
        } catch (JAXBException e) {
            logger.error("Notifying event listeners of configuration deletion in progress failed.", e);
        }
    }

    // Requires the configuration class to have an accessible no-argument constructor.
    // InstantiationException and IllegalAccessException are wrapped into PlatformManagerException.
    private Object createEmptyObject(final Object configuration) throws PlatformManagerException {
        @SuppressWarnings("unchecked")
        Class<? extends Object> configurationClass = (Class<? extends Object>) configuration.getClass();
        try {
            return configurationClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new PlatformManagerException(e);
        }
    }

    // Looks up the type through getConfigurationType, so an unknown type id throws
    // IllegalArgumentException before validation. The security context may be null when no secret
    // is available.
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(String runtimeComponentId,
                                                                  String configurationTypeId,
                                                                  Object configuration,
                                                                  String sharedSecret) throws PlatformManagerException, IOException {
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final ConfigurationType configurationType = getConfigurationType(runtimeComponentId, configurationTypeId);
        ConfigurationSecurityContext securityContext = createSecurityContext(sharedSecret);
        return validationServiceRef.get().validateNewConfiguration(runtimeComponent, configurationType, configuration, securityContext);
    }

    // Loads the CURRENT configuration with the same secret, so the validation service receives
    // both the proposed and the existing data. The instance lookup does not refresh the cache, but
    // the load inside does.
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(String runtimeComponentId,
                                                                       String configurationInstanceId,
                                                                       Object configuration,
                                                                       String sharedSecret) throws PlatformManagerException, IOException {
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final ConfigurationInstanceEx configurationInstance = getConfigurationInstance(runtimeComponent, configurationInstanceId);
        final Object currentConfiguration = loadConfiguration(runtimeComponent, configurationInstanceId, ConfigurationStatus.CURRENT, sharedSecret);
        ConfigurationSecurityContext securityContext = createSecurityContext(sharedSecret);
        return validationServiceRef.get().validateExistingConfiguration(runtimeComponent, configurationInstance, configuration, currentConfiguration, securityContext);
    }

    // Loads with a null status and no secret, then passes a null security context to the
    // validation service. IOException is wrapped because this method declares only
    // PlatformManagerException.
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(String runtimeComponentId,
                                                                     String configurationInstanceId) throws PlatformManagerException {
        final RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
        final ConfigurationInstanceEx configurationInstance = getConfigurationInstance(runtimeComponent, configurationInstanceId);
        try {
            final Object currentConfiguration = loadConfiguration(runtimeComponent, configurationInstanceId, null, null);
            return validationServiceRef.get().validateDeleteConfiguration(runtimeComponent, configurationInstance, currentConfiguration, null);
        } catch (IOException e) {
            throw new PlatformManagerException(e);
        }
    }

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(String runtimeComponentId, String configurationTypeId, Object configuration) throws PlatformManagerException,
            IOException {
        // The null secret means the context comes from the environment variable or is null.
        return validateNewConfiguration(runtimeComponentId, configurationTypeId, configuration, null);
    }

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(String runtimeComponentId, String configurationInstanceId, Object configuration)
            throws PlatformManagerException, IOException {
        // The null secret means the context comes from the environment variable or is null.
        return validateExistingConfiguration(runtimeComponentId, configurationInstanceId, configuration, null);
    }

    // Rejects a null runtime component id or type id with IllegalArgumentException and a localized
    // message.
    private void assertArguments(final String runtimeComponentId, final String configurationTypeId) {
        if (runtimeComponentId == null || configurationTypeId == null) {
            final String exceptionMsg = Resources.getMessage("SPMCFGE0006", ConfigurationServiceImpl.class);
            throw new IllegalArgumentException(exceptionMsg);
        }

    }

    // Registers this object under both interface names with no service properties. With a null
    // context nothing is registered and serviceRegistration stays null.
    @Activate
    public void activate(BundleContext context) {
        if (null != context) {
            // register this instance under both service interfaces
            serviceRegistration = context.registerService(new String[] { SecureConfigurationService.class.getName(), ConfigurationService.class.getName() }, this, null);
        }
    }

    @Deactivate
    public void deactivate() {
        // unregister the service registered in activate
        if (null != serviceRegistration) {
            serviceRegistration.unregister();
        }
    }

    // Binding replaces the held reference. Unbinding uses compareAndSet, so the late unbind of an
    // old service does not clear a newer one that is already bound.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetEnvironmentVariableRetriever")
    public void setEnvironmentVariableRetriever(EnvironmentVariableRetriever variableRetriever) {
        this.variableRetrieverRef.set(variableRetriever);
    }

    // Clears the reference only if it still holds the service being unbound.
    public void unsetEnvironmentVariableRetriever(EnvironmentVariableRetriever variableRetriever) {
        this.variableRetrieverRef.compareAndSet(variableRetriever, null);
    }

    // The same bind-and-compareAndSet pattern applies to the inventory, which getRuntimeComponent
    // reads on every call.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
    public void setInventoryService(final InventoryExService inventoryService) {
        this.inventoryService.set(inventoryService);
    }

    public void unsetInventoryService(final InventoryExService inventoryService) {
        this.inventoryService.compareAndSet(inventoryService, null);
    }

    // Read by getConfigurationSerializer each time it is called; no serializer is kept in this
    // class.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationSerializersRegistry")
    public void setConfigurationSerializersRegistry(final ConfigurationSerializersRegistry configurationSerializersRegistry) {
        this.configurationSerializersRegistryRef.set(configurationSerializersRegistry);
    }

    public void unsetConfigurationSerializersRegistry(final ConfigurationSerializersRegistry configurationSerializersRegistry) {
        this.configurationSerializersRegistryRef.compareAndSet(configurationSerializersRegistry, null);
    }

    /**
     * <p>
     * Binds a configuration manager with its service properties and clears the affected cache.
     * </p>
     *
     * @see ConfigurationServiceImpl#removeConfigurationServiceComponent(ConfigurationManager, Map)
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationServiceComponent")
    public void addConfigurationServiceComponent(final ConfigurationManager configurationManagement, final Map<String, String> properties) {

        // Copies the properties, so adding the default category never changes the caller's map,
        // and the registry stores this copy.
        final Map<String, String> copy = new HashMap<>(properties);

        // The default is applied before the cache is cleared and before registration, so the
        // registry keeps the same map that removal will build later.
        updateConfigurationServiceComponentProperties(copy);

        // Clears by the manager's runtimeComponentId property. A manager registered without that
        // property empties both caches completely.
        updateCache(copy);

        logger.trace("Bind {} with properties: {}", configurationManagement.getClass().getName(), copy);
        // Registered after the cache was cleared, so the next read queries the managers again,
        // including this new one.
        configurationServiceComponents.add(configurationManagement, copy);
    }

    /**
     * <p>
     * Unbinds a configuration manager with its service properties and clears the affected cache.
     * </p>
     *
     * @see ConfigurationServiceImpl#addConfigurationServiceComponent(ConfigurationManager, Map)
     */
    public void removeConfigurationServiceComponent(final ConfigurationManager configurationManagement, final Map<String, String> properties) {

        // Rebuilds the map exactly as at bind time, copying and then defaulting, so the registry
        // receives an equal property map when it removes the manager.
        final Map<String, String> copy = new HashMap<>(properties);

        updateConfigurationServiceComponentProperties(copy);

        // Drops the cached types and instances that this manager may have supplied, so later reads
        // stop returning them.
        updateCache(copy);

        logger.trace("Unbind {} with properties: {}", configurationManagement.getClass().getName(), copy);
        configurationServiceComponents.remove(configurationManagement, copy);
    }

    /**
     * Updates the properties with default values if it doesn't exist. The current implementation sets the
     * {@code "category"} property to {@code "*"} when not contained in {@code properties}.
     */
    private void updateConfigurationServiceComponentProperties(final Map<String, String> properties) {
        // Fills the category only when the key is absent. A key that is present keeps its value,
        // even if that value is null.
        final String categoryKey = "category";

        if (!properties.containsKey("category")) {
            properties.put(categoryKey, "*");
        }
    }

    // The notifiers get eventAdminRef.get() at the moment an event is built, which may be null
    // after an unbind.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetEventAdmin")
    public void setEventAdmin(final EventAdmin eventAdmin) {
        this.eventAdminRef.set(eventAdmin);
    }

    public void unsetEventAdmin(final EventAdmin eventAdmin) {
        this.eventAdminRef.compareAndSet(eventAdmin, null);
    }

    // The validate methods call validationServiceRef.get() on each call, so a replacement takes
    // effect from the next validation.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetValidationService")
    public void setValidationService(final ValidationService validationService) {
        this.validationServiceRef.set(validationService);
    }

    public void unsetValidationService(final ValidationService validationService) {
        this.validationServiceRef.compareAndSet(validationService, null);
    }
}
