/*
 * Wraps one cache refresh of the configuration service as a template command, so it can run
 * alongside the other template commands.
 */
package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;

import java.io.IOException;
import java.util.HashMap;

public class RefreshConfigurationsCommand extends BaseTemplateCommand {

    private ConfigurationService configurationService;

    public RefreshConfigurationsCommand(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        // The command context is not read; updateCache always receives a new empty map, sized zero
        // since nothing is added to it.
        this.configurationService.updateCache(new HashMap<>(0));
    }
}
