/*
 * Exports each configuration instance in the template's configuration model as two files: the
 * instance DTO as XML in the model's metadata directory, and its serialized configuration as text
 * in the data directory. For each instance it builds a DTO and points the DTO's URL at the data
 * file relative to the metadata directory. It then loads the configuration with the template's
 * shared secret, serializes it with the serializer registered for the component and configuration
 * type, and writes both files. A successfully written instance is replaced in the model by its
 * DTO. Any failure adds warning SPMTEMW0013 and removes the instance, and the loop moves on to the
 * next one.
 */
package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTOFactory;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.TemplateConfigurationDependencyListDTO;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.template.common.tools.TemplateFileHelper;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.StreamTools;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;

public class StoreConfigurationsCommand extends JaxbTemplateCommand {

    private static Logger logger = LoggerFactory.getSlf4jLogger(StoreConfigurationsCommand.class);
    private final SecureConfigurationService configurationService;

    public StoreConfigurationsCommand(SecureConfigurationService configurationService) throws JAXBException {
        super(ConfigurationInstanceDTO.class, TemplateConfigurationDependencyListDTO.class);
        this.configurationService = configurationService;
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        // Fetched once before the loop, so a marshaller creation failure aborts the whole command
        // instead of becoming a per-instance warning.
        Marshaller marshaller = getJaxbMarshaller();
        TemplateItemModel<ConfigurationInstance> configurationModel = getConfigurationModel(commandContext);
        File configurationMetadataDir = configurationModel.getMetadataDir();
        File configurationDataDir = configurationModel.getDataDir();
        // The loop iterates this snapshot because it removes and adds items in the model itself.
        ArrayList<ConfigurationInstance> configurationsCopy = new ArrayList<>(configurationModel.getItems());
        logger.info("{} configurations to process.", String.valueOf(configurationsCopy.size()));

        for (ConfigurationInstance configurationInstance : configurationsCopy) {
            logger.info("Processing {}...", configurationInstance.getId());
            try {
                ConfigurationInstanceDTO configurationInstanceDTO = ConfigurationInstanceDTOFactory.createConfigurationInstance
                        (configurationInstance);
                // The metadata and data files share the name produced from the DTO and differ only
                // in extension, ".xml" versus ".txt".
                String configurationMetadataFileName = TemplateFileHelper.createConfigurationInstanceFileName(configurationInstanceDTO,
                        ".xml");
                String configurationDataFileName = TemplateFileHelper.createConfigurationInstanceFileName(configurationInstanceDTO,
                        ".txt");
                // Stored on the DTO so the metadata file records where its data file lives.
                URL url = createMetadataUrl(configurationMetadataDir, configurationDataDir, configurationDataFileName);
                configurationInstanceDTO.setUrl(url);

                String configurationTypeId = configurationInstanceDTO.getConfigurationTypeId();
                String configurationInstanceRuntimeComponentId = configurationInstanceDTO.getRuntimeComponentId();
                ConfigurationSerializer configurationSerializer = configurationService.getConfigurationSerializer(
                        configurationInstanceRuntimeComponentId, configurationTypeId);
                Object configurationObject = configurationService.loadConfiguration(configurationInstanceRuntimeComponentId,
                        configurationInstanceDTO.getId(), null, commandContext.getTemplateMetadata().getSharedSecret());
                String serializedConfigurationInstanceData = configurationSerializer.serialize(ConfigurationSourceFactory
                        .createConfigurationSource(configurationInstanceDTO, configurationObject));
                // The metadata file is written before the data file. If writing the data file then
                // fails, the XML stays on disk but the instance is still removed from the model as
                // failed.
                marshaller.marshal(configurationInstanceDTO, new File(configurationMetadataDir, configurationMetadataFileName));
                StreamTools.stringToFile(serializedConfigurationInstanceData, CharacterTools.UNICODE_CHARSET, new File(configurationDataDir,
                        configurationDataFileName));
                // mark each configuration processed
                configurationModel.removeItem(configurationInstance);
                configurationModel.addItem(configurationInstanceDTO);
                logger.info("{} processed successfully!", configurationInstanceDTO.getId());
            } catch (JAXBException e) {
                addConfigurationWarning(commandContext, configurationInstance, e);
            } catch (PlatformManagerException e) {
                addConfigurationWarning(commandContext, configurationInstance, e);
            } catch (IOException e) {
                addConfigurationWarning(commandContext, configurationInstance, e);
            } catch (Exception e) {
                addConfigurationWarning(commandContext, configurationInstance, e);
            }

        }

    }

    /**
     * The warning arguments are the instance id, its runtime component id and the exception's
     * localized message. Removing the instance keeps failed entries out of the model, so the model
     * then lists only exported DTOs and untouched items.
     */
    private void addConfigurationWarning(TemplateCommandContext commandContext, ConfigurationInstance configurationInstance, Exception
            exception) throws IOException {
        logger.warn("Processing failed for {}", configurationInstance.getId());
        addWarning("SPMTEMW0013", new String[]{configurationInstance.getId(), configurationInstance.getRuntimeComponentId(), exception
                .getLocalizedMessage()});
        // the exception is already added as warning
        getConfigurationModel(commandContext).removeItem(configurationInstance);
    }

    private TemplateItemModel<ConfigurationInstance> getConfigurationModel(TemplateCommandContext commandContext) throws IOException {
        return commandContext.getTemplate().getModel(Types.CONFIGURATION);
    }

    /**
     * The data file's URI is made relative to the metadata directory. If metadata is "/t/meta/"
     * and the file is "/t/meta/data/x.txt", the result is "file:data/x.txt". If the file is not
     * under that directory, relativize returns its absolute URI, and the resulting URL stays
     * absolute.
     */
    private URL createMetadataUrl(File templateTemp, File templateTempData, String configurationInstanceFileName) throws MalformedURLException {
        final URI templateTempDataUri = new File(templateTempData, configurationInstanceFileName).toURI();
        final URI relativize = templateTemp.toURI().relativize(templateTempDataUri);
        return new URL(new URL("file:"), relativize.toString());
    }
}
