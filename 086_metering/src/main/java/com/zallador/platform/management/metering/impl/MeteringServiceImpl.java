/*
 * Keeps one MeteringManager for each runtime component that a registered MeteringInstance pattern
 * covers, and serves metering data and contract assignments through those managers.
 * MeteringInstance services arrive through addMeteringInstance, which turns their
 * runtimeComponentId property into a regular expression and stores it in the registration manager
 * before creating managers for matching inventory components. A Timer started on activation
 * periodically re-applies every stored registration, drops managers whose component the inventory
 * no longer returns, and restores assignments saved as .bin files under the metering path. Setting
 * a contract assignment for a component with no manager creates a manager without a
 * MeteringInstance. The manager registry and the registration map are shared between OSGi
 * callbacks, the timer thread and callers, and most changes to them lock on the registry object.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.metering.ContractAssignment;
import com.zallador.platform.management.common.metering.MeteringDataResult;
import com.zallador.platform.management.common.metering.MeteringInstances;
import com.zallador.platform.management.common.metering.MeteringManager;
import com.zallador.platform.management.common.metering.MeteringService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.metering.spi.MeteringInstance;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Immediate, so activate runs, and the restore and the timer start, as soon as the references are
 * satisfied rather than on first lookup.
 */
@Component(service = MeteringService.class, immediate = true)
public class MeteringServiceImpl implements MeteringService {
    /**
     * Wraps a MeteringInstance together with its meta data
     */
    private static class MeteringInstanceRegistration {
        /**
         * May be null when the registration stands for no instance; createMeteringManager also
         * accepts null.
         */
        private MeteringInstance meteringInstance;
        /**
         * The private copy taken in addMeteringInstance; removeObsoleteMeteringManagers later
         * passes it back to the registry to remove a manager.
         */
        private Map<String, String> properties;

        public MeteringInstanceRegistration(final MeteringInstance meteringInstance,
                final Map<String, String> properties) {
            this.meteringInstance = meteringInstance;
            this.properties = properties;
        }

        MeteringInstance getMeteringInstance() {
            return meteringInstance;
        }

        Map<String, String> getProperties() {
            return properties;
        }
    }

    /**
     * Manages the registrations to MeteringInstances
     */
    private static class MeteringInstancesRegistrationManager {
        /**
         * Keyed by the converted regular expression, not by the raw wildcard pattern. It is a
         * plain HashMap with no locking of its own, so callers here use it inside the
         * meteringManagerComponents lock.
         */
        private Map<String, MeteringInstanceRegistration> meteringInstanceRegistrations = new HashMap<String, MeteringInstanceRegistration>();

        public MeteringInstancesRegistrationManager() {
        }

        void store(final String runtimeComponentIdRegex, final MeteringInstance meteringInstance,
                final Map<String, String> properties) {
            // A regex already stored keeps its first MeteringInstance and properties.
            if (meteringInstanceRegistrations.containsKey(runtimeComponentIdRegex)) {
                return;
            }
            meteringInstanceRegistrations.put(runtimeComponentIdRegex, new MeteringInstanceRegistration(
                    meteringInstance, properties));
        }

        /**
         * Returns the live key set, so a store or remove during iteration changes what the caller
         * is walking over.
         */
        Collection<String> getRuntimeComponentIdRegexs() {
            return meteringInstanceRegistrations.keySet();
        }

        /**
         * The entry is dropped only when it holds this exact instance object. If a second instance
         * for the same pattern was ignored by store, its unbind leaves the first instance's
         * registration in place.
         */
        void remove(final String runtimeComponentIdRegex, final MeteringInstance meteringInstance) {
            MeteringInstanceRegistration registration = meteringInstanceRegistrations.get(runtimeComponentIdRegex);
            if (registration != null && registration.getMeteringInstance() == meteringInstance) {
                meteringInstanceRegistrations.remove(runtimeComponentIdRegex);
            }
        }

        /**
         * Returns the registration of the first stored expression that matches the whole id. With
         * overlapping expressions, which one is tried first follows HashMap iteration order.
         */
        MeteringInstanceRegistration getMeteringInstanceRegistration(final String runtimeComponentId) {
            for (String runtimeComponentIdRegex : getRuntimeComponentIdRegexs()) {
                // String.matches needs the entire id to match: with expression "comp-.*?",
                // "comp-1" matches but "x-comp-1" does not.
                if (runtimeComponentId.matches(runtimeComponentIdRegex)) {
                    return meteringInstanceRegistrations.get(runtimeComponentIdRegex);
                }
            }
            // Null tells removeObsoleteMeteringManagers that no registration covers the id, and it
            // then leaves that manager alone.
            return null;
        }
    }

    private static final Logger logger = LoggerFactory.getSlf4jLogger(MeteringServiceImpl.class);

    /**
     * Upper bound as well as default: the environment value is used only when it gives less than
     * this many milliseconds.
     */
    public static final long LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL = 60 * 1000L; // Default: 1min
    /**
     * Read once when the class loads, so changing the environment variable takes effect only after
     * a restart.
     */
    private static long runtimeComponentsCheckInterval = getRuntimeComponentsCheckIntervalFromEnvVar();

    /**
     * Held in AtomicReferences because the dynamic references may be rebound on another thread
     * while the timer thread reads them.
     */
    private AtomicReference<InventoryExService> inventoryService = new AtomicReference<InventoryExService>();
    private AtomicReference<ConfigurationService> configurationService = new AtomicReference<ConfigurationService>();

    /**
     * The registry is built around the runtimeComponentId property, which every add here supplies:
     * a converted-back wildcard pattern from a MeteringInstance, or an exact id for managers made
     * without one. It also serves as the lock object for manager changes.
     */
    private ServiceRegistry<MeteringManager> meteringManagerComponents = new ServiceRegistryImpl<MeteringManager>(
            new SimpleKeyProvider("runtimeComponentId"));
    private MeteringInstancesRegistrationManager meteringInstanceRegistrationManager = new MeteringInstancesRegistrationManager();
    /**
     * Null until activate and again after deactivate; stopRuntimeComponentsChangeHandlerTimer
     * checks for it.
     */
    private Timer runtimeComponentsChangeHandlerTimer = null;

    private InventoryExService getInventoryService() {
        return inventoryService.get();
    }

    private ConfigurationService getConfigurationService() {
        return configurationService.get();
    }

    /**
     * Reads the value of the environment variable
     * $LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL and returns it's
     * value in milliseconds (not seconds). If these environment variable is not
     * set, the default value is 60 secs.
     * 
     * @return LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL
     */
    protected static long getRuntimeComponentsCheckIntervalFromEnvVar() {
        return getRuntimeComponentsCheckIntervalFromEnvVar(System.getenv("LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL"));
    }

    /**
     * Takes a value (in secs) contained in a string and returns the value in
     * milliseconds (not secs). If non integer value was contained in the string
     * the default value of 1 min is returned.
     * 
     * @param runtimeComponentsCheckIntervalEnvVar
     *            String containing the environmental variable value
     * @return LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL
     */
    protected static long getRuntimeComponentsCheckIntervalFromEnvVar(String runtimeComponentsCheckIntervalEnvVar) {
        try {
            // A null or non-numeric value makes Long.valueOf throw NumberFormatException, which is
            // caught below and yields the default.
            Long runtimeComponentsCheckIntervalLong = Long.valueOf(runtimeComponentsCheckIntervalEnvVar);
            long runtimeComponentsCheckIntervalValue = runtimeComponentsCheckIntervalLong * 1000L;
            // Only whole seconds 1 through 59 are accepted: "30" gives 30000 ms and is returned,
            // while "60" gives 60000, which is not below the limit, so the default of 60000 is
            // used; "0" and negatives also fall back.
            if (runtimeComponentsCheckIntervalValue > 0 && runtimeComponentsCheckIntervalValue < LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL) {
                logger.debug(String.format("Environment variable '$LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL' set to %d sec.", runtimeComponentsCheckIntervalLong));
                return runtimeComponentsCheckIntervalValue;
            }
            else {
                logger.debug(String.format("Environment variable '$LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL' with invalid value '%s'.", runtimeComponentsCheckIntervalEnvVar));
            }
        }
        catch (Exception e) {
            logger.debug("Environment variable '$LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL' not set");
        }
        return LICENSE_METERING_RUNTIME_COMPONENTS_CHECK_INTERVAL;
    }

    protected long getRuntimeComponentsCheckInterval() {
        return runtimeComponentsCheckInterval;
    }

    /**
     * Locks the registry, but the lock is reentrant, so addMeteringInstance can call this while
     * already holding it.
     */
    protected MeteringManager getMeteringManager(String runtimeComponentId) {
        synchronized (meteringManagerComponents) {
            for (MeteringManager meteringManager : meteringManagerComponents.findServices(runtimeComponentId)) {
                // The registry lookup can hand back more than one manager, so only the one whose
                // own runtime component id equals the argument exactly is returned.
                if (runtimeComponentId.equals(meteringManager.getRuntimeComponentId())) {
                    return meteringManager;
                }
            }
            return null;
        }
    }

    /**
     * The manager is started before it is returned, so it is already running by the time a caller
     * adds it to the registry.
     */
    protected MeteringManager createMeteringManager(final MeteringInstance meteringInstance, final RuntimeComponentEx runtimeComponent) {
        MeteringManagerImpl meteringManagerImpl = new MeteringManagerImpl(getConfigurationService(), meteringInstance, runtimeComponent);
        meteringManagerImpl.start();
        return meteringManagerImpl;
    }

    private void logDebugMessage(String message) {
        logger.debug("MeteringService: {}", message);
    }

    /**
     * Both the first delay and the period are the interval: with the default of 60000 ms the first
     * check runs one minute after activation, not at once.
     */
    protected void startRuntimeComponentsChangeHandlerTimer(final long interval) {
        runtimeComponentsChangeHandlerTimer = new Timer();
        // java.util.Timer runs every run on its one background thread, so checks never overlap
        // each other.
        runtimeComponentsChangeHandlerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleRuntimeComponentsChange();
            }
        }, interval, interval);
        logDebugMessage("RuntimeComponentsChangeHandlerTimer started at: " + new Date());
    }

    private void stopRuntimeComponentsChangeHandlerTimer() {
        if (runtimeComponentsChangeHandlerTimer != null) {
            runtimeComponentsChangeHandlerTimer.cancel();
            // Cleared after cancel because a cancelled Timer cannot schedule again; a new start
            // creates a fresh one.
            runtimeComponentsChangeHandlerTimer = null;
        }
    }

    /**
     * Stops the first MeteringManager registered for the given Runtime Component; its registration is kept.
     * 
     * @param runtimeComponentId
     * 				The id of the Runtime Component
     */
    public void stopMeteringManager(String runtimeComponentId) {
        // Once stopped, the manager stays in the registry, so getMeteringManager still returns it
        // and no new manager is created for that id.
        synchronized (meteringManagerComponents) {
            Collection<String> meteringManagerIds = meteringManagerComponents.getKeys();
            for (Iterator<String> meteringManagerIdsIterator = meteringManagerIds.iterator(); meteringManagerIdsIterator.hasNext();) {
                String runtimeComponentIdRegEx = meteringManagerIdsIterator.next();
                for (MeteringManager meteringManager : meteringManagerComponents.findServices(runtimeComponentIdRegEx)) {
                    // Walks every key and the managers found under it, returning after the first
                    // exact id match, so at most one manager is stopped.
                    if (meteringManager.getRuntimeComponentId().equals(runtimeComponentId)) {
                        meteringManager.stop();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Managers are stopped but left in the registry; deactivate relies on this after stopping the
     * timer.
     */
    private void stopAllMeteringManagers() {
        synchronized (meteringManagerComponents) {
            Collection<String> meteringManagerIds = meteringManagerComponents.getKeys();
            for (Iterator<String> meteringManagerIdsIterator = meteringManagerIds.iterator(); meteringManagerIdsIterator.hasNext();) {
                String runtimeComponentIdRegEx = meteringManagerIdsIterator.next();
                for (MeteringManager meteringManager : meteringManagerComponents.findServices(runtimeComponentIdRegEx)) {
                    meteringManager.stop();
                }
            }
        }
    }

    /**
     * Creates MeteringManagers for Runtime Components that match a registered MeteringInstance but have none yet,
     * and stops and removes MeteringManagers whose Runtime Component can no longer be retrieved from the inventory.
     * 
     */
    void handleRuntimeComponentsChange() {
        // Serializes the whole check on the service instance.
        synchronized (this) { // TODO: Evaluate whether more flexible locking
                              // mechanism is needed
            addMissingMeteringManagers();
            // Runs after the additions, so a manager just created for a component the inventory
            // cannot return is removed in the same pass.
            removeObsoleteMeteringManagers();
            // Assignments on disc whose component the inventory did not list yet at activation.
            try {
                // Runs last, and setContractAssignment skips components that already have a
                // manager, so only ids still without one after the two steps above get a manager
                // here.
                restoreContractAssignmentsWithoutMeteringInstance();
            }
            catch (PlatformManagerException e) {
                logDebugMessage(String.format("Error restoring contract assignments: %s", e));
            }
        }
    }

    /**
     * Re-applies every stored registration through addMeteringInstance. store returns early for an
     * existing expression, so the only effect is a manager for each newly listed matching
     * component that has none yet.
     */
    private void addMissingMeteringManagers() {
        try {
            synchronized (meteringManagerComponents) {
            for (String runtimeComponentIdRegex : meteringInstanceRegistrationManager.getRuntimeComponentIdRegexs()) {
                MeteringInstanceRegistration meteringInstanceRegistration = meteringInstanceRegistrationManager.meteringInstanceRegistrations.get(runtimeComponentIdRegex);
                if (meteringInstanceRegistration == null) {
                    logDebugMessage(String.format("MeteringInstanceRegistration for runtime component id '%s' is missing!", runtimeComponentIdRegex));
                    continue;
                }
                // The stored properties still hold the original wildcard pattern, so
                // addMeteringInstance converts it again and arrives at the same key.
                addMeteringInstance(meteringInstanceRegistration.getMeteringInstance(), meteringInstanceRegistration.getProperties());
                logDebugMessage(String.format("Added MeteringManager for runtime component regular expression '%s'", runtimeComponentIdRegex));
            }
            }
        }
        catch (PlatformManagerException e) {
            // The catch is outside the loop, so the first failing registration ends the pass and
            // the remaining expressions wait for the next timer run.
            logDebugMessage(String.format("Error retrieving installed runtime components: %s", e));
        }
    }

    /**
     * A manager counts as obsolete when the inventory throws for its component id.
     */
    private void removeObsoleteMeteringManagers() {
        synchronized (meteringManagerComponents) {
            for (String key : meteringManagerComponents.getKeys()) {
                for (MeteringManager meteringManager : meteringManagerComponents.findServices(key)) {
                    String runtimeComponentId = meteringManager.getRuntimeComponentId();
                    try {
                        // Only the exception matters here; the returned component is not used.
                        getInventoryService().getRuntimeComponent(runtimeComponentId);
                    }
                    catch (PlatformManagerException e) {
                        logDebugMessage(String.format("Error retrieving runtime component with id '%s': %s", runtimeComponentId, e));
                        MeteringInstanceRegistration meteringInstanceRegistration = meteringInstanceRegistrationManager.getMeteringInstanceRegistration(runtimeComponentId);
                        // Managers with no covering registration, such as those made by
                        // setContractAssignment without a MeteringInstance, are kept even when
                        // their component is gone.
                        if (meteringInstanceRegistration == null) {
                            continue;
                        }
                        meteringManager.stop();
                        // Removed with the registration's properties, the map the manager was
                        // added with in addMeteringInstance.
                        meteringManagerComponents.remove(meteringManager, meteringInstanceRegistration.getProperties());
                    }
                }
            }
        }
    }

    public MeteringDataResult getMeteringDataResult(String runtimeComponentId) {
        MeteringManager meteringManager = getMeteringManager(runtimeComponentId);
        // A manager that exists but is not yet initialized is treated like a missing one, and the
        // caller gets null instead of a result.
        if (meteringManager == null || !meteringManager.isInitialized()) {
            logger.debug("No MeteringInstance for runtimeComponent '{}' found.", runtimeComponentId);
            return null;
        }
        logger.debug("MeteringInstance for runtimeComponent '{}' found.", runtimeComponentId);
        return meteringManager.getMeteringDataResult();
    }

    /**
     * Reports the registry keys as stored, so wildcard patterns and exact ids appear side by side
     * in the returned list.
     */
    public MeteringInstances getMeteringInstances() {
        Collection<String> meteringInstanceIds = meteringManagerComponents.getKeys();
        List<String> runtimeComponentIds = new ArrayList<String>(meteringInstanceIds.size());
        // Copied into a new list, so the result does not follow later changes to the registry.
        runtimeComponentIds.addAll(meteringInstanceIds);

        MeteringInstancesImpl meteringInstancesImpl = new MeteringInstancesImpl();
        meteringInstancesImpl.setRuntimeComponentIds(runtimeComponentIds);
        return meteringInstancesImpl;
    }

    /**
     * Returns the manager's MeteringDataResult, which is used as the ContractAssignment here.
     */
    public ContractAssignment getContractAssignment(String runtimeComponentId) throws PlatformManagerException {
        MeteringManager meteringManager = getMeteringManager(runtimeComponentId);
        if (meteringManager == null) {
            // call inventory to throw exception for an unknown runtime component
            getInventoryService().getRuntimeComponent(runtimeComponentId);
            // fallback to empty contract assignment
            logger.debug("No contract assignment for runtimeComponent '{}' found.", runtimeComponentId);
            // Reached only when the inventory knows the id, since an unknown id throws in the call
            // above; the caller then gets an assignment built from three nulls rather than null.
            return ContractAssignmentImplFactory.createContractAssignmentImpl(null, null, null);
        }

        logger.debug("Contract assignment for runtimeComponent '{}' found.", runtimeComponentId);
        return meteringManager.getMeteringDataResult();
    }

    /**
     * Without a manager, a new one is made only when the component exists in the inventory and
     * supports the COMMON-LICENSE configuration type; either failure is rethrown as
     * NotFoundResourceException.
     */
    public void setContractAssignment(String runtimeComponentId, ContractAssignment contractAssignment)
            throws PlatformManagerException {
        MeteringManager meteringManager = getMeteringManager(runtimeComponentId);
        if (meteringManager == null) {
            RuntimeComponentEx runtimeComponent;
            try {
                runtimeComponent = getInventoryService().getRuntimeComponent(runtimeComponentId);
            }
            catch (PlatformManagerException e) {
                logger.debug("Invalid runtime component id '{}'.", runtimeComponentId);
                throw new NotFoundResourceException(e);
            }

            // check COMMON-LICENSE singleton
            try {
                // Only used as a check: any exception from the lookup means the type is not
                // supported.
                getConfigurationService().getConfigurationType(runtimeComponentId, "COMMON-LICENSE");
            }
            catch (Exception e) {
                logger.debug("Runtime component '{}' does not support COMMON-LICENSE configuration type.", runtimeComponentId);
                throw new NotFoundResourceException(e);
            }

            meteringManager = addMeteringManagerWithoutMeteringInstance(runtimeComponent);
        }
        // Reached both for an existing manager and for one just created, so an existing manager
        // simply gets the new assignment.
        meteringManager.setContractAssignment(contractAssignment);
    }

    /**
     * The properties use the exact component id, not a pattern, so removeMeteringInstance stops
     * such a manager only when an instance pattern is spelled exactly as that id.
     */
    private MeteringManager addMeteringManagerWithoutMeteringInstance(RuntimeComponentEx runtimeComponent) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("productId", runtimeComponent.getProductId());
        properties.put("runtimeComponentId", runtimeComponent.getId());
        // A null MeteringInstance marks a manager that only holds contract data.
        MeteringManager meteringManager = createMeteringManager(null, runtimeComponent);
        meteringManagerComponents.add(meteringManager, properties);
        return meteringManager;
    }

    /**
     * Retrieves MeteringDataResults for Runtime Components (or RuntimeComponentExs) from the file system. If a Runtime Component does not have a corresponding MeteringManager, a new MeteringManager is instantiated without a MeteringInstance.
     * 
     * @throws PlatformManagerException
     */
    protected void restoreContractAssignmentsWithoutMeteringInstance()
            throws PlatformManagerException {
        // Used by activate and by the timer; a component id that is not yet in the inventory fails
        // in setContractAssignment, is logged, and is tried again on the next pass.
        List<MeteringDataResult> meteringDataResultsFromDisc = getMeteringDataResultsFromDisc();
        for (MeteringDataResult meteringDataResult : meteringDataResultsFromDisc) {
            String runtimeComponentId = meteringDataResult.getRuntimeComponentId(); // Runtime
                                                                                    // Component
                                                                                    // or
                                                                                    // RuntimeComponentEx
            MeteringManager meteringManager = getMeteringManager(runtimeComponentId);
            // An existing manager already holds its own data, so the file on disc does not replace
            // it.
            if (meteringManager != null) { // Do not touch existing MeteringManager
                continue;
            }
            try {
                setContractAssignment(runtimeComponentId, meteringDataResult);
            }
            catch (PlatformManagerException e) {
                logger.debug("Failed to restore contract assignment for runtime component '{}'", runtimeComponentId, e);
            }
        }
    }

    /**
     * An absent metering directory gives an empty list instead of an error, so activation on a
     * fresh system succeeds.
     */
    private List<MeteringDataResult> getMeteringDataResultsFromDisc() throws PlatformManagerException {
        MeteringDataManagerImpl meteringDataManagerHelper = new MeteringDataManagerImpl();
        Path meteringPath = Paths.get(meteringDataManagerHelper.getMeteringPath());
        if (Files.notExists(meteringPath)) {
            return new ArrayList<MeteringDataResult>();
        }
        try {
            return getMeteringDataResultsFromDisc(meteringPath);
        }
        catch (IOException e) {
            // Wraps the IOException so that callers deal with a single exception type.
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Walks the whole directory tree, including subdirectories, and the try-with-resources closes
     * the stream and its directory handles.
     */
    protected List<MeteringDataResult> getMeteringDataResultsFromDisc(Path meteringPath) throws IOException {
        List<MeteringDataResult> meteringDataResults = new ArrayList<MeteringDataResult>();
        try (Stream<Path> walk = Files.walk(meteringPath)) {
            List<Path> files = walk.filter(path -> Files.isRegularFile(path)).collect(Collectors.toList());

            for (Path file : files) {
                String fileName = file.getFileName().toString();
                if (!fileName.endsWith(".bin")) {
                    continue;
                }
                // The id is the file name without its extension: "comp-1.bin" yields "comp-1".
                // Files with any other ending are skipped.
                String runtimeComponentId = fileName.substring(0, fileName.length() - ".bin".length());
                MeteringDataManagerImpl meteringDataManager = new MeteringDataManagerImpl(runtimeComponentId);
                meteringDataManager.initialize();
                // A file that fails to load is logged and skipped, so one bad file does not stop
                // the others.
                if (meteringDataManager.isInitializedFromFile()) {
                    meteringDataResults.add(meteringDataManager.getMeteringDataResult());
                }
                else {
                    logger.debug("Failed to create MeteringDataResult instance for runtime component '{}'", runtimeComponentId);
                }
            }
        }
        return meteringDataResults;
    }

    /**
     * Restores before the timer starts; if the restore throws, activate fails and no timer is
     * started.
     */
    @Activate
    public void activate() throws PlatformManagerException {
        restoreContractAssignmentsWithoutMeteringInstance();
        startRuntimeComponentsChangeHandlerTimer(getRuntimeComponentsCheckInterval());
    }

    /**
     * The timer is stopped first so that a later run cannot create managers after they have all
     * been stopped. Timer.cancel does not interrupt a run already in progress, which may still
     * complete.
     */
    @Deactivate
    public void deactivate() {
        stopRuntimeComponentsChangeHandlerTimer();
        stopAllMeteringManagers();
    }

    /**
     * DYNAMIC and MULTIPLE: called for every MeteringInstance service with its service properties,
     * and removeMeteringInstance is called when one goes away.
     */
    @Reference(unbind = "removeMeteringInstance", cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addMeteringInstance(final MeteringInstance meteringInstance, final Map<String, String> properties) throws PlatformManagerException {
        HashMap<String, String> copy = new HashMap<String, String>(properties); // Create a copy to prevent later modifications
        synchronized (meteringManagerComponents) {
            try {
                // Wildcards become lazy regex parts: "comp-*" becomes "comp-.*?" and "a?" becomes
                // "a.?". "?" is replaced first, because the other order would turn the "?" of
                // ".*?" into ".?". Other characters are not escaped, so a "." in a pattern matches
                // any character. A missing property throws NullPointerException, which the catch
                // below wraps.
                String runtimeComponentIdRegex = copy.get("runtimeComponentId").replace("?", ".?").replace("*", ".*?");
                String category = copy.get("category");

                // Stored before the inventory is asked, so a failure further down still leaves the
                // registration for the timer to apply later.
                meteringInstanceRegistrationManager.store(runtimeComponentIdRegex, meteringInstance, copy);

                Collection<RuntimeComponent> runtimeComponents = getInventoryService().getRuntimeComponents();
                for (RuntimeComponent runtimeComponent : runtimeComponents) {
                    String runtimeComponentId = runtimeComponent.getId();
                    // Components that already have a manager are skipped, which keeps to one
                    // manager per id whether this is called by OSGi or by the timer.
                    if (runtimeComponentId.matches(runtimeComponentIdRegex)
                            && getMeteringManager(runtimeComponentId) == null) {
                        // With no category property, every matching component qualifies; otherwise
                        // the enum name is compared by isSameOrWildcard.
                        if ((category == null)
                                || isSameOrWildcard(runtimeComponent.getCategory().name(), category)) {
                            logger.debug("Create MeteringManager for runtimeComponent '{}'.", runtimeComponentId);
                            // The registry gets the copy holding the original pattern, not the
                            // converted expression.
                            meteringManagerComponents.add(createMeteringManager(meteringInstance, getInventoryService().getRuntimeComponent(runtimeComponentId)), copy);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure, including a missing property or an inventory error, arrives as a
                // PlatformManagerException.
                throw new PlatformManagerException(e);
            }
        }
    }

    /**
     * Case-insensitive, and "*" on either side matches anything: ("SERVER", "server") and ("X",
     * "*") are true. A null left side is always false, and a null right side is true only when the
     * left is "*".
     */
    protected boolean isSameOrWildcard(String leftArgument, String rightArgument) {
        if (leftArgument == null) {
            return false;
        }
        return leftArgument.equalsIgnoreCase(rightArgument) || "*".equals(leftArgument) || "*".equals(rightArgument);
    }

    public void removeMeteringInstance(final MeteringInstance meteringInstance, final Map<String, String> properties) {
        HashMap<String, String> copy = new HashMap<String, String>(properties); // Create
                                                                                // a
                                                                                // copy
                                                                                // to
                                                                                // prevent
                                                                                // later
                                                                                // modifications
        synchronized (meteringManagerComponents) {
            String runtimeComponentIdPattern = copy.get("runtimeComponentId");
            if (runtimeComponentIdPattern != null) {
                // Converted the same way as in addMeteringInstance, so it reaches the same
                // registration key.
                meteringInstanceRegistrationManager.remove(runtimeComponentIdPattern.replace("?", ".?").replace("*", ".*?"), meteringInstance);
                // Only the managers registered under this pattern, which removeAll drops below.
                for (ServiceComponent<MeteringManager> serviceComponent : meteringManagerComponents.findServiceComponents(runtimeComponentIdPattern, null)) {
                    // Compares the raw pattern, so managers registered under that exact pattern
                    // are stopped and other managers found by the lookup are left running.
                    if (runtimeComponentIdPattern.equals(serviceComponent.getProperties().get("runtimeComponentId"))) {
                        serviceComponent.getService().stop();
                    }
                }
            }
            // Runs even when the pattern property is missing, removing whatever the registry
            // matches to these properties.
            meteringManagerComponents.removeAll(copy);
        }
    }

    /**
     * A static reference: the component is only activated once an inventory service is bound.
     */
    @Reference(unbind = "unsetInventoryService", policy = ReferencePolicy.DYNAMIC)
    public void setInventoryService(InventoryExService service) {
        inventoryService.set(service);
    }

    /**
     * compareAndSet clears the field only if it still holds this service, so an unbind arriving
     * after a replacement was bound does not remove the new one.
     */
    public void unsetInventoryService(InventoryExService service) {
        inventoryService.compareAndSet(service, null);
    }

    @Reference(unbind = "unsetConfigurationService", policy = ReferencePolicy.DYNAMIC)
    public void setConfigurationService(ConfigurationService service) {
        configurationService.set(service);
    }

    /**
     * Same rule as for the inventory: only the currently held service is cleared.
     */
    public void unsetConfigurationService(ConfigurationService service) {
        configurationService.compareAndSet(service, null);
    }
}
