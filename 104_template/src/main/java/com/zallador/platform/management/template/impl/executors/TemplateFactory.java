/*
 * Builds a template from the running installation by collecting installed products, installed
 * fixes and filtered configuration instances into a new template model. create wraps the given
 * metadata in a template model and hands it to the inherited execute, which works with the
 * commands that initCommands registers per Types key. Each command reads from the shared
 * InventoryService and writes into the model it gets from the command context's template. The
 * configuration entry pairs a refresh step with the collecting step. Errors reading one runtime
 * component's configurations are logged and skipped, while errors from the product and fix lookups
 * are not caught here.
 */
package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.impl.TemplateInfoModelImpl;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.template.impl.commands.TemplateCompositeCommand;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class TemplateFactory extends TemplateCommandsExecutor {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(TemplateFactory.class);

    private final InventoryService inventoryService;
    private final SecureConfigurationService configurationService;

    public TemplateFactory(InventoryService inventoryService, SecureConfigurationService configurationService) {
        this.inventoryService = inventoryService;
        this.configurationService = configurationService;
    }

    /**
     * The returned model is the same object the commands filled, and the metadata given to execute
     * is read back from it rather than taken from options directly.
     */
    public TemplateInfoModel create(TemplateMetadata options) throws PlatformManagerException, IOException {
        final TemplateInfoModel template = new TemplateInfoModelImpl(options);
        execute(template, template.getTemplateMetadata());
        return template;
    }

    @Override
    protected void initCommands(Map<Types, TemplateCommand> commands) {
        // The refresh command, built with the configuration service, is listed ahead of the
        // collecting command within the same composite for the CONFIGURATION key.
        commands.put(Types.CONFIGURATION,
                TemplateCompositeCommand.create(new RefreshConfigurationsCommand(configurationService),
                                                new CreateConfigurationsCommand()));
        commands.put(Types.PRODUCTS, TemplateCompositeCommand.create(new CreateProductsCommand()));
        // Fixes get a single command directly rather than a composite, unlike the other two keys.
        commands.put(Types.FIXES, new CreateFixesCommand());
    }

    /**
     * The command classes are inner, non-static classes so they can reach the factory's
     * inventoryService and configurationService fields.
     */
    class CreateProductsCommand extends BaseTemplateCommand {
        @Override
        public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
            addToTemplate(inventoryService.getInstalledProducts(), Types.PRODUCTS, commandContext.getTemplate());
        }
    }

    class CreateFixesCommand extends BaseTemplateCommand {

        @Override
        public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
            addToTemplate(inventoryService.getInstalledFixes(), Types.FIXES, commandContext.getTemplate());
        }
    }

    class CreateConfigurationsCommand extends BaseTemplateCommand {

        @Override
        public void execute(TemplateCommandContext commandContext) throws PlatformManagerException {
            logger.info("The following configurations will be included in the template:");

            // Components are handled one at a time, and each component's configurations are looked
            // up by its id.
            Collection<RuntimeComponent> runtimeComponents = inventoryService.getRuntimeComponents();

            for (final RuntimeComponent runtimeComponent : runtimeComponents) {
                String runtimeComponentId = runtimeComponent.getId();

                // The try sits inside the loop so that a failure for one component still leaves
                // the remaining components to be processed.
                try {
                    Collection<ConfigurationInstance> configurationInstances = filter(
                            configurationService.getConfigurationInstances(runtimeComponentId));
                    TemplateItemModel<ConfigurationInstance> configurationsModel = commandContext.getTemplate()
                            .getModel(Types.CONFIGURATION);
                    configurationsModel.addItems(configurationInstances);
                } catch (IOException | PlatformManagerException e) {
                    // Logs under message key SPMTEME0000 with the component id and the cause, then
                    // moves on to the next component.
                    logger.error("SPMTEME0000", runtimeComponentId, e);
                }
            }
        }

        /**
         * Returns a new list holding only the instances that both the type filter and the id
         * filter accept, logging each decision; a null input yields an empty list, so addItems
         * never receives null from this path.
         */
        private Collection<ConfigurationInstance> filter(Collection<ConfigurationInstance> configurationInstances) {

            List<ConfigurationInstance> filtered = new ArrayList<>();

            if (configurationInstances == null) {
                return filtered;
            }

            final ConfigurationInstanceFilter configurationInstanceTypeFilter = new ConfigurationInstanceTypeFilter();
            final ConfigurationInstanceIdFilter configurationInstanceIdFilter = new ConfigurationInstanceIdFilter();

            for (final ConfigurationInstance configurationInstance : configurationInstances) {
                // Both filters must accept, and because && short-circuits, the id filter is not
                // consulted once the type filter rejects.
                if (configurationInstanceTypeFilter.accept(configurationInstance) &&
                    configurationInstanceIdFilter.accept(configurationInstance)) {
                    logger.info("Including as part of the template {}", configurationInstance);
                    filtered.add(configurationInstance);
                } else {
                    logger.info("Filtering out {}", configurationInstance);
                }
            }

            return filtered;
        }

    }

    /**
     * T is taken from the caller's items, so the model returned for the given key must actually
     * hold that element type.
     */
    private <T> void addToTemplate(Collection<T> items, Types type, TemplateInfoModel template) throws IOException {
        TemplateItemModel<T> model = template.getModel(type);
        model.addItems(items);
    }
}
