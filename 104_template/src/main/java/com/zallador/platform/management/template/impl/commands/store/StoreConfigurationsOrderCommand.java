/*
 * Writes the configuration-type order to "configurationOrder.xml" in the configuration model's
 * metadata directory, using the shared JAXB marshaller from JaxbTemplateCommand. A marshalling
 * failure adds a warning with the exception message instead of failing the command, while a
 * marshaller creation failure is still thrown.
 */
package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.TemplateConfigurationDependencyListDTO;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.template.util.ConfigurationInstanceComparator;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public class StoreConfigurationsOrderCommand extends JaxbTemplateCommand {

    public StoreConfigurationsOrderCommand() throws JAXBException {
        super(TemplateConfigurationDependencyListDTO.class);
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        TemplateItemModel<ConfigurationInstance> configurationModel = commandContext.getTemplate().getModel(Types.CONFIGURATION);
        File configurationMetadataDir = configurationModel.getMetadataDir();
        TemplateConfigurationDependencyListDTO listDTO = new TemplateConfigurationDependencyListDTO();
        ConfigurationInstanceComparator comparator = new ConfigurationInstanceComparator();
        // The order comes from a fresh ConfigurationInstanceComparator, not from the instances
        // currently in the model, so the file content does not depend on which configurations the
        // template holds.
        listDTO.setConfigurationTypesOrder(comparator.getConfigurationTypeOrder());
        try {
            getJaxbMarshaller().marshal(listDTO, new File(configurationMetadataDir, "configurationOrder.xml"));
        } catch (JAXBException e) {
            addWarning(e.getMessage());
        }
    }
}
