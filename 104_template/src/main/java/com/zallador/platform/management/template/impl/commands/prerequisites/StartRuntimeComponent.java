/*
 * Makes sure the runtime component a configuration instance targets is running before its
 * configuration is applied. apply first asks the injected predicate whether the step applies, then
 * ensureComponentIsRunning checks the monitored status. When the component is not started, it
 * picks what to start (the runtime parent for ENGINE components), starts it through lifecycle
 * operations, waits for a started status, then starts each inventory component whose runtime
 * parent is that component. The inventory cache is refreshed before the child scan and again
 * afterwards, and the configuration cache is then updated for the original component id.
 */
package com.zallador.platform.management.template.impl.commands.prerequisites;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.lifecycleoperations.tools.StatusChecker;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;

/**
 * Component started before applying configuration
 */
public class StartRuntimeComponent implements Prerequisite {

    /**
     * Milliseconds per second, used to turn the millisecond timeout into the seconds that
     * sleepUntilStarted receives.
     */
    private static final int SECONDS_DENOMINATOR = 1000;
    private static final Logger logger = LoggerFactory.getSlf4jLogger(StartRuntimeComponent.class);
    public static final String START_COMPONENT_TIMEOUT_PROPERTY = "com.zallador.platform.management.template.start.component.timeout";
    /**
     * Read once at class load. Long.getLong falls back to one hour (3,600,000 ms) when the
     * property is unset or not a valid long.
     */
    private static final long DEFAULT_START_COMPONENT_TIMEOUT =
            Long.getLong(START_COMPONENT_TIMEOUT_PROPERTY, 60 * 60 * 1000);
    private static final String START_RUNTIME_COMPONENTS_HEURISTICS_DESCRIPTION = "Start Runtime Components heuristics";

    private final InventoryExService inventoryService;
    private final LifecycleOperationsService lifecycleOperationsService;
    private final BasicMonitoringService basicMonitoringService;
    private final RuntimeStatusService runtimeStatusService;
    private final TemplateEventSender eventSender;
    private final ConfigurationService configurationService;
    /**
     * Decides per configuration instance whether this prerequisite applies; a false result makes
     * apply return without touching the component.
     */
    private final Predicate<ConfigurationInstance> predicate;

    public StartRuntimeComponent(InventoryExService inventoryService,
                                 LifecycleOperationsService lifecycleOperationsService,
                                 BasicMonitoringService basicMonitoringService,
                                 RuntimeStatusService runtimeStatusService,
                                 TemplateEventSender eventSender,
                                 ConfigurationService configurationService,
                                 Predicate<ConfigurationInstance> predicate) {
        this.inventoryService = inventoryService;
        this.lifecycleOperationsService = lifecycleOperationsService;
        this.basicMonitoringService = basicMonitoringService;
        this.runtimeStatusService = runtimeStatusService;
        this.eventSender = eventSender;
        this.configurationService = configurationService;
        this.predicate = predicate;
    }

    @Override
    public void apply(ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
        String runtimeComponentId = configurationInstance.getRuntimeComponentId();
        String id = configurationInstance.getId();
        String configurationTypeId = configurationInstance.getConfigurationTypeId();
        if (!predicate.test(configurationInstance)) {
            logger.info("Prerequisite \"{}\" not applicable for Configuration Instance {} for Runtime Component {} having Configuration Type "
                            + "{}.", START_RUNTIME_COMPONENTS_HEURISTICS_DESCRIPTION, runtimeComponentId, id, configurationTypeId);
            return;
        }
        logger.info("Applying prerequisite \"{}\" for Configuration Instance {} for Runtime Component {} having Configuration Type {}.",
                START_RUNTIME_COMPONENTS_HEURISTICS_DESCRIPTION, runtimeComponentId, id, configurationTypeId);
        ensureComponentIsRunning(runtimeComponentId);
        logger.info("Prerequisite \"{}\" has been successfully applied", START_RUNTIME_COMPONENTS_HEURISTICS_DESCRIPTION);
    }

    /**
     * Does nothing when the component already reports started. Otherwise it starts the parent or
     * the component itself, waits, starts its children, and refreshes the caches. Waiting failures
     * are logged rather than thrown, so the method can finish even when something did not start.
     */
    private void ensureComponentIsRunning(String runtimeComponentId) throws IOException, PlatformManagerException {
        boolean started = isStarted(runtimeComponentId);
        logger.info("Runtime Status of {} is started: {}.", runtimeComponentId, String.valueOf(started));
        if (!started) {
            // Timeout handed to each start job, in milliseconds; the same object is reused for the
            // child starts below.
            OperationInfo operationInfo = new OperationInfo(DEFAULT_START_COMPONENT_TIMEOUT, TimeUnit.MILLISECONDS);
            RuntimeComponent runtimeComponent = inventoryService.getRuntimeComponent(runtimeComponentId);
            // For an ENGINE component with runtime parent "p1", "p1" is started; for any other
            // category the component's own id is used.
            String runtimeComponentToStart = getRuntimeComponentIdToStart(runtimeComponent);
            logger.info("The process of {} is {}. Starting runtime component {}", runtimeComponentId, runtimeComponentToStart,
                    runtimeComponentToStart);
            eventSender.sendStartingProductEvent(runtimeComponentToStart);
            Job<?> job = lifecycleOperationsService.start(runtimeComponentToStart, operationInfo, null);
            // The start job is awaited first, and the monitored status is then polled separately,
            // because finishing the job is not treated as proof of a started status.
            job.waitForResult();
            try {
                // A false result is only logged; child components are still started and the caches
                // still refreshed.
                if (!waitForStartedStatus(runtimeComponentToStart)) {
                    logger.error("{} did not start in {} {}", runtimeComponentToStart, DEFAULT_START_COMPONENT_TIMEOUT, operationInfo
                            .getTimeUnit().toString());
                }
                // start existing child instances
                Collection<RuntimeComponent> childrenComponents = rePopulateInventory("preStartRuntimeComponent", logger);
                for (RuntimeComponent child : childrenComponents) {
                    String runtimeParentId = child.getRuntimeParentId();
                    // Components with no runtime parent are skipped by the null check.
                    if (runtimeParentId != null && runtimeParentId.equals(runtimeComponentToStart)) {
                        String runtimeChildId = child.getId();
                        logger.info("Found runtime component {} child of {}...", runtimeChildId, runtimeParentId);
                        logger.info("Trying to start runtime component {} ...", runtimeChildId);

                        Job<?> start = lifecycleOperationsService.start(runtimeChildId, operationInfo, null);
                        logger.info("Waiting on child runtime component {} to start...", runtimeChildId);
                        // Failures while waiting on one child's job are logged and swallowed, so
                        // the remaining children are still attempted.
                        try {
                            start.waitForResult();
                        } catch (Exception e) {
                            logger.error("Error during waiting for runtime component start.", e);
                        }
                        logger.info("Waiting on child runtime component {} to start...", runtimeChildId);
                        if (!waitForStartedStatus(runtimeChildId)) {
                            logger.error("{} did not start in {} {}", runtimeChildId, String.valueOf(DEFAULT_START_COMPONENT_TIMEOUT),
                                    operationInfo.getTimeUnit().toString());
                        }
                    }
                }
            } catch (InterruptedException e) {
                logger.debug("Waiting for component to becom online was interrupted", e);
                Thread.currentThread().interrupt();
                return;
            }
            rePopulateInventory("postStartRuntimeComponent", logger);
            Map<String, String> updateCacheProperties = new HashMap<>();
            // The cache update is keyed by the originally requested component id, not the parent
            // that was actually started.
            updateCacheProperties.put("runtimeComponentId", runtimeComponentId);
            configurationService.updateCache(updateCacheProperties);
        }
    }

    /**
     * Clears the inventory cache by calling updateCache with an empty property map, then reloads
     * and logs every runtime component. The prefix is prepended to each log message exactly as
     * given.
     */
    private Collection<RuntimeComponent> rePopulateInventory(String messagePrefix, Logger operationLogger) throws
            PlatformManagerException {
        Collection<RuntimeComponent> childrenComponents;
        inventoryService.updateCache(new HashMap<>());
        operationLogger.info("{}Invalidating inventory cache.", messagePrefix);
        childrenComponents = inventoryService.getRuntimeComponents();
        operationLogger.info("{}Runtime components after refresh: {}", messagePrefix, Arrays.toString(childrenComponents.toArray
                (new RuntimeComponent[0])));
        return childrenComponents;
    }

    /**
     * A missing (null) status counts as not started, which leads ensureComponentIsRunning to start
     * the component.
     */
    private boolean isStarted(String runtimeComponentId) throws IOException, PlatformManagerException {
        RuntimeStatus runtimeStatus = basicMonitoringService.getRuntimeStatus(runtimeComponentId);
        return runtimeStatus != null && runtimeStatus.isStarted();
    }

    private String getRuntimeComponentIdToStart(RuntimeComponent runtimeComponent) {
        if (runtimeComponent.getCategory() == Category.ENGINE) {
            return runtimeComponent.getRuntimeParentId();
        }
        return runtimeComponent.getId();
    }

    /**
     * Legacy monitoring delegates waiting to StatusChecker. Otherwise the runtime status service
     * sleeps until the component starts or the timeout, given in seconds, runs out, and the status
     * it returns decides the result.
     */
    private boolean waitForStartedStatus(String runtimeComponentId) throws InterruptedException {
        if (basicMonitoringService.isLegacy()) {
            StatusChecker statusChecker = new StatusChecker(basicMonitoringService);
            return statusChecker.waitForStarted(runtimeComponentId);
        } else {
            // The property (ms, else the default) converted to seconds, 3600 for the one-hour default.
            long waitForStartedTimeout = Long.getLong(START_COMPONENT_TIMEOUT_PROPERTY, DEFAULT_START_COMPONENT_TIMEOUT)
                    / SECONDS_DENOMINATOR;
            RuntimeStatus status = runtimeStatusService.sleepUntilStarted(runtimeComponentId, waitForStartedTimeout);
            return status.isStarted();
        }
    }

    /**
     * Human-readable label for this step; apply logs its own separate heuristics description
     * instead.
     */
    public String getDescription() {
        return "Starting runtime component before applying configuration";
    }
}
