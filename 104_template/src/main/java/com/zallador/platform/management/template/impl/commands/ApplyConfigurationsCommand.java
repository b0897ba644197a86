/*
 * Walks the template's configuration instances in order. For each one it sends a configuring event
 * once per component, runs the start prerequisite, then updates or creates the instance and
 * remembers each component left pending a restart. Per-instance failures become warnings, unless
 * the abort option rethrows them. After the loop come the optional removal of instances the
 * template does not hold, the rollback service call and, last of all, restarting or flagging the
 * collected components. Any exception escaping the loop or the removal triggers the rollback
 * before it is rethrown, and the restart step is then skipped.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.OperationInfo;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.common.template.ConfigurationOption;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.impl.RollbackConfigurationsService;
import com.zallador.platform.management.template.impl.commands.prerequisites.Prerequisite;
import com.zallador.platform.management.template.impl.commands.prerequisites.StartRuntimeComponent;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Applies the template's configuration instances (already sorted and unmarshalled) to the runtime
 * components: an instance the component has is updated, any other is created. Before that the
 * component is started when the instance's type is not among the types it offers while it is down.
 * Options of the template's {@link ConfigurationOption}: {@code replaceConfiguration} also deletes the
 * component's instances of the applied types that the template does not hold; {@code abortOnFailure}
 * stops at the first failure; {@code rollbackConfigurations} deletes the configurations this template
 * created when the application fails (and, after a successful one, those created by an earlier
 * application that the template no longer holds); {@code restartRuntimeComponents} restarts the
 * components whose configuration waits for a restart, which are otherwise flagged restartRequired.
 */
public class ApplyConfigurationsCommand extends BaseTemplateCommand {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(ApplyConfigurationsCommand.class);

    private final InventoryExService inventoryService;
    private final SecureConfigurationService configurationService;
    private final RollbackConfigurationsService rollbackConfigurationsService;
    private final DeploymentStateService deploymentStateService;
    private final LifecycleOperationsService lifecycleOperationsService;
    private final TemplateEventSender eventSender;
    /**
     * Run before every instance; it shares this command's services and uses isTypeUnknownOffline
     * as its test.
     */
    private final Prerequisite startRuntimeComponent;

    public ApplyConfigurationsCommand(InventoryExService inventoryService, SecureConfigurationService configurationService,
            RollbackConfigurationsService rollbackConfigurationsService, DeploymentStateService deploymentStateService,
            LifecycleOperationsService lifecycleOperationsService, BasicMonitoringService basicMonitoringService,
            RuntimeStatusService runtimeStatusService, TemplateEventSender eventSender) {
        this.inventoryService = inventoryService;
        this.configurationService = configurationService;
        this.rollbackConfigurationsService = rollbackConfigurationsService;
        this.deploymentStateService = deploymentStateService;
        this.lifecycleOperationsService = lifecycleOperationsService;
        this.eventSender = eventSender;
        this.startRuntimeComponent = new StartRuntimeComponent(inventoryService, lifecycleOperationsService,
                basicMonitoringService, runtimeStatusService, eventSender, configurationService, this::isTypeUnknownOffline);
    }

    /**
     * False when there is no template metadata or no configuration option; execute checks it both
     * on failure and after success.
     */
    public boolean isRollbackConfigurationsEnabled(TemplateCommandContext commandContext) {
        ConfigurationOption option = getOption(commandContext);
        return option != null && option.getRollbackConfigurations();
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        TemplateItemModel<ConfigurationInstanceDTO> model = commandContext.getTemplate().getModel(Types.CONFIGURATION);
        Collection<ConfigurationInstanceDTO> items = model.getItems();
        ConfigurationOption option = getOption(commandContext);
        // No option means failures never stop the loop.
        boolean abortOnFailure = option != null && option.isAbortOnFailure();
        String sharedSecret = commandContext.getTemplateMetadata().getSharedSecret();
        String alias = commandContext.getTemplate().getAlias();

        // Insertion order keeps restarts in the order components first reached PENDING_RESTART;
        // configured only guards the configuring event.
        Set<String> pendingRestart = new LinkedHashSet<>();
        Set<String> configured = new HashSet<>();
        try {
            for (ConfigurationInstanceDTO instance : items) {
                String runtimeComponentId = instance.getRuntimeComponentId();
                try {
                    // add is true only the first time, so three instances for one component send a
                    // single configuring event.
                    if (configured.add(runtimeComponentId)) {
                        eventSender.sendConfiguringProductEvent(runtimeComponentId);
                    }
                    // Runs first, so the existence check and the action below reach a component
                    // the prerequisite has started.
                    startRuntimeComponent.apply(instance);
                    // exists() matches by id among the component's current instances; only the
                    // create action is given the rollback service and the command context.
                    ConfigurationAction action = exists(instance)
                            ? new UpdateConfigurationAction(this)
                            : new CreateConfigurationAction(this, rollbackConfigurationsService, commandContext);
                    ConfigurationStatus status = action.apply(configurationService, instance, sharedSecret);
                    // Any other status leaves the component out of the restart step.
                    if (status == ConfigurationStatus.PENDING_RESTART) {
                        pendingRestart.add(runtimeComponentId);
                    }
                } catch (IOException | PlatformManagerException | RuntimeException e) {
                    String reason = getExceptionLogMessage(String.format("Cannot apply configuration %s of %s.",
                            instance.getId(), runtimeComponentId), e);
                    logger.error(reason, e);
                    addWarning(reason);
                    if (abortOnFailure) {
                        eventSender.sendFailedEvent(reason);
                        // Rethrown after the failed event, so the outer catch runs the rollback
                        // and the removal of other instances is skipped.
                        throw e;
                    }
                }
            }
            // Reached only when every instance was handled without an escaping exception.
            if (option != null && option.getReplaceConfiguration()) {
                deleteConfigurationsNotInTemplate(items, sharedSecret);
            }
        } catch (IOException | PlatformManagerException | RuntimeException e) {
            if (isRollbackConfigurationsEnabled(commandContext)) {
                logger.info("Rolling back the configurations created by template {}.", alias);
                rollbackConfigurationsService.rollBackConfigurations(alias, Collections.emptyList());
            }
            // The original exception is rethrown after the rollback; an exception from the
            // rollback call itself would replace it.
            throw e;
        }
        if (isRollbackConfigurationsEnabled(commandContext)) {
            // Reached only after success; the DTO items are copied into a list of the
            // ConfigurationInstance type.
            rollbackConfigurationsService.rollBackConfigurations(alias, new ArrayList<ConfigurationInstance>(items));
        }
        // Last step; restart failures are turned into warnings and never throw.
        restart(pendingRestart, option != null && option.getRestartRuntimeComponents());
    }

    private ConfigurationOption getOption(TemplateCommandContext commandContext) {
        // Null metadata gives a null option, which every option check in execute guards against.
        return commandContext.getTemplateMetadata() != null ? commandContext.getTemplateMetadata().getConfiguration() : null;
    }

    private boolean exists(ConfigurationInstance instance) throws IOException, PlatformManagerException {
        // One service call per template item; a component with no matching id yields false, and a
        // lookup failure propagates to the caller's per-instance catch.
        for (ConfigurationInstance current : configurationService.getConfigurationInstances(instance.getRuntimeComponentId())) {
            if (current.getId().equals(instance.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prerequisite's test: the component does not offer the instance's type (as while it is down),
     * or it cannot be asked.
     */
    private boolean isTypeUnknownOffline(ConfigurationInstance instance) {
        try {
            for (ConfigurationType type : configurationService.getConfigurationTypes(instance.getRuntimeComponentId())) {
                if (type.getId().equals(instance.getConfigurationTypeId())) {
                    return false;
                }
            }
            // The type is not offered here; the result is true only if the inventory knows the
            // component, so an unknown id gives false.
            return inventoryService.getRuntimeComponent(instance.getRuntimeComponentId()) != null;
        } catch (IOException | PlatformManagerException e) {
            logger.debug("Configuration types of {} are not available.", instance.getRuntimeComponentId(), e);
            // Failures are logged only at debug level and count as a type that is not known.
            return true;
        }
    }

    private void deleteConfigurationsNotInTemplate(Collection<ConfigurationInstanceDTO> items, String sharedSecret)
            throws IOException, PlatformManagerException {
        // Keys join component id and instance id with a pipe. Example: the template holds instance
        // A of type T for IS_1, and IS_1 currently has A and B of type T and C of type U; only B
        // is deleted, because U was not applied.
        Set<String> keep = new HashSet<>();
        Set<String> types = new HashSet<>();
        Set<String> components = new LinkedHashSet<>();
        for (ConfigurationInstance item : items) {
            keep.add(item.getRuntimeComponentId() + '|' + item.getId());
            types.add(item.getRuntimeComponentId() + '|' + item.getConfigurationTypeId());
            components.add(item.getRuntimeComponentId());
        }
        // Only components named in the template are scanned.
        for (String runtimeComponentId : components) {
            for (ConfigurationInstance current : configurationService.getConfigurationInstances(runtimeComponentId)) {
                if (types.contains(runtimeComponentId + '|' + current.getConfigurationTypeId())
                        && !keep.contains(runtimeComponentId + '|' + current.getId())) {
                    try {
                        new DeleteConfigurationAction(this).execute(configurationService, current, null, sharedSecret);
                    } catch (IOException | PlatformManagerException | RuntimeException e) {
                        logger.error("Deleting configuration {} of {} failed.", current.getId(), runtimeComponentId, e);
                        addWarning(getExceptionLogMessage(String.format("Cannot delete configuration %s of %s.",
                                current.getId(), runtimeComponentId), e));
                    }
                }
            }
        }
    }

    private void restart(Set<String> pendingRestart, boolean restartRuntimeComponents) {
        for (String runtimeComponentId : pendingRestart) {
            // Without the option, each pending component is only flagged as needing a restart.
            if (!restartRuntimeComponents) {
                deploymentStateService.setRestartRequired(runtimeComponentId, Boolean.TRUE);
                continue;
            }
            try {
                eventSender.sendStoppingProductEvent(runtimeComponentId);
                // The restart gets a one-hour operation limit.
                Job<?> job = lifecycleOperationsService.restart(runtimeComponentId, new OperationInfo(1, TimeUnit.HOURS),
                        "Restart after applying template configuration");
                // Blocks until the job ends, so components restart one at a time in set order.
                job.waitForResult();
                logJobStatus(job);
            } catch (IOException | PlatformManagerException | RuntimeException e) {
                // On failure the component is flagged as needing a restart, a warning is added,
                // and the loop continues with the next component.
                deploymentStateService.setRestartRequired(runtimeComponentId, Boolean.TRUE);
                addWarning(getExceptionLogMessage(String.format("Cannot restart %s.", runtimeComponentId), e));
            }
        }
    }
}
