/*
 * Builds the comparator that orders CONFIGURATION items from configurationOrder.xml in the
 * configuration model's metadata directory. The file is read with the unmarshaller inherited from
 * JaxbTemplateCommand, which is constructed for TemplateConfigurationDependencyListDTO. When the
 * file yields a non-empty list of configuration types, that list is passed to
 * ConfigurationInstanceComparator; otherwise the no-argument comparator is used. The chosen
 * comparator is then set on the model.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.TemplateConfigurationDependencyListDTO;
import com.zallador.platform.management.template.impl.commands.store.JaxbTemplateCommand;
import com.zallador.platform.management.template.util.ConfigurationInstanceComparator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Sets the comparator of the apply configurations item model, using the configuration order file. If the order file is
 * missing or erroneous, the default configuration ordering is used.
 * 
 */
public class SortApplyConfigurationsCommand extends JaxbTemplateCommand {

    public SortApplyConfigurationsCommand() throws JAXBException {
        super(TemplateConfigurationDependencyListDTO.class);
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        TemplateItemModel<ConfigurationInstance> configurationModel = commandContext.getTemplate().getModel(Types.CONFIGURATION);
        File configurationMetadataDir = configurationModel.getMetadataDir();
        File configurationOrder = new File(configurationMetadataDir, "configurationOrder.xml");
        // This default comparator is kept when the file is absent, when it fails to unmarshal, or
        // when its type order is null or empty.
        ConfigurationInstanceComparator comparator = new ConfigurationInstanceComparator();
        if (configurationOrder.exists()) {
            TemplateConfigurationDependencyListDTO templateConfigurationDependencyListDTO;
            try {
                // The cast assumes the root element maps to
                // TemplateConfigurationDependencyListDTO. Only JAXBException is caught below.
                templateConfigurationDependencyListDTO = (TemplateConfigurationDependencyListDTO) getJaxbUnmarshaller().unmarshal(configurationOrder);
                List<String> configurationTypesOrder = templateConfigurationDependencyListDTO.getConfigurationTypesOrder();
                // An empty order list is treated like a missing one, so the default ordering stays
                // in place.
                if (configurationTypesOrder != null && !configurationTypesOrder.isEmpty()) {
                    comparator = new ConfigurationInstanceComparator(configurationTypesOrder);
                }
            } catch (JAXBException e) {
                addWarning(String.format("%s is missing or corrupted. Using default configuration ordering. Reason: %s",
                        "configurationOrder.xml", e.getLocalizedMessage()));
            }
        }
        // The comparator is set even when the order file is absent, so the model gets this
        // command's default ordering after execute.
        configurationModel.setComparator(comparator);
    }

}
