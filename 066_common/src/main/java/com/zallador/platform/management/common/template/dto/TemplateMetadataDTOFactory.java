/*
 * Converts TemplateMetadata into TemplateMetadataDTO in one pass: createTemplateTransferObject
 * copies the scalar fields and hands each option to a static helper. Every helper returns null for
 * a null option, so absent options stay absent in the DTO. Helpers for options without settings
 * only test for presence and build an empty DTO whose type is fixed by its class. The helpers are
 * public and can also be called on their own.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.ConfigurationOption;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.Option;
import com.zallador.platform.management.common.template.TemplateMetadata;

/**
 * Factory to create a {@link TemplateMetadataDTO} object from a {@link TemplateMetadata} object.
 */
public class TemplateMetadataDTOFactory {

    /**
     * Create a transfer object of type {@link TemplateMetadataDTO} from a {@link TemplateMetadata} object.
     *
     * @param templateMetadata the metadata used to create the transfer object.
     * @return the transfer object
     */
    public static TemplateMetadataDTO
        createTemplateTransferObject(TemplateMetadata templateMetadata) {
        TemplateMetadataDTO templateOptionsDTO = new TemplateMetadataDTO();
        templateOptionsDTO.setAlias(templateMetadata.getAlias());
        templateOptionsDTO.setDescription(templateMetadata.getDescription());
        // Only the principal's name is kept; a null principal gives a null name rather than a
        // NullPointerException.
        String principalName = (templateMetadata.getPrincipal() != null) ? templateMetadata.getPrincipal().getName() : null;
        templateOptionsDTO.setPrincipal(principalName);
        // setCreated copies the Date, so the DTO does not share it with the metadata object.
        templateOptionsDTO.setCreated(templateMetadata.getCreated());
        templateOptionsDTO.setProductOption(createInventory(templateMetadata.getProducts()));
        templateOptionsDTO.setFixesOption(createInventory(templateMetadata.getFixes()));
        templateOptionsDTO.setConfigurationOption(createConfiguration(templateMetadata.getConfiguration()));
        templateOptionsDTO.setFilesOption(createFiles(templateMetadata.getFiles()));
        templateOptionsDTO.setInstancesOption(createInstances(templateMetadata.getInstances()));
        return templateOptionsDTO;
    }

    /**
     * Takes any Option and checks only for null, so any non-null value, whatever its type, yields
     * a FilesOptionDTO.
     */
    public static FilesOptionDTO createFiles(Option files) {
        if(files != null) {
            return new FilesOptionDTO();
        }
        return null;
    }

    /**
     * Copies the repository id and the latest-version flag, and passes on the option's own type,
     * so the same helper serves products and fixes; for example, a FIXES option is handed to the
     * DTO with type FIXES.
     */
    public static InventoryOptionDTO createInventory(InventoryOption productOption) {
        if(productOption != null) {
            InventoryOptionDTO productDTO = new InventoryOptionDTO();
            productDTO.setUseLatestVersion(productOption.useLatestVersion());
            productDTO.setRepositoryId(productOption.getRepositoryId());
            productDTO.setType(productOption.getType());
            return productDTO;
        }
        return null;
    }

    public static ConfigurationOptionDTO createConfiguration(ConfigurationOption configurationOption) {
        // All four flags are copied one for one; a null option gives null, not a DTO with every
        // flag false.
        if (configurationOption != null) {
            ConfigurationOptionDTO configurationOptionDTO = new ConfigurationOptionDTO();
            configurationOptionDTO.setReplaceConfiguration(configurationOption.getReplaceConfiguration());
            configurationOptionDTO.setRestartRuntimeComponents(configurationOption.getRestartRuntimeComponents());
            configurationOptionDTO.setAbortOnFailure(configurationOption.isAbortOnFailure());
            configurationOptionDTO.setRollbackConfigurations(configurationOption.getRollbackConfigurations());
            return configurationOptionDTO;
        }
        return null;
    }

    public static InstancesOptionDTO createInstances(Option instancesOption) {
        if(instancesOption != null) {
            return new InstancesOptionDTO();
        }
        return null;
    }

    /**
     * Like createFiles, this accepts any Option and builds an empty DTO for every non-null
     * argument.
     */
    public static MigrationOptionDTO createMigration(Option migrationOption) {
        if(migrationOption != null) {
            return new MigrationOptionDTO();
        }
        return null;
    }
}
