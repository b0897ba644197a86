/*
 * Converts template metadata from its transfer form into the domain form, copies existing domain
 * instances, and builds new ones. Every path ends in TemplateMetadataImpl's twelve-argument
 * constructor. The transfer-object path converts each option DTO with a private helper that maps
 * null to null, so options absent in the DTO stay absent in the result. The copy methods rebuild
 * an instance from another one's getters, swapping either the alias or the principal and creation
 * date. The snapshot method fills every option with defaults. The class holds no state and exposes
 * only static methods.
 */
package com.zallador.platform.management.template;

import com.zallador.platform.management.common.template.ConfigurationOption;
import com.zallador.platform.management.common.template.FilesOption;
import com.zallador.platform.management.common.template.InstancesOption;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.MigrationOption;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.ConfigurationOptionDTO;
import com.zallador.platform.management.common.template.dto.FilesOptionDTO;
import com.zallador.platform.management.common.template.dto.InstancesOptionDTO;
import com.zallador.platform.management.common.template.dto.InventoryOptionDTO;
import com.zallador.platform.management.common.template.dto.MigrationOptionDTO;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;
import com.zallador.platform.management.template.impl.TemplateMetadataImpl;

import java.security.Principal;
import java.util.Date;

/**
 * This is the helper class to create the objects involved in template management.
 * 
 * From client's perspective, this class provides {@link TemplateMetadata} domain objects given their data transfer
 * object representation.
 */
public final class TemplateMetadataFactory {

    /**
     * Private constructor, so callers go through the static methods.
     */
    private TemplateMetadataFactory() {
    }

    /**
     * Takes the owner and creation date from the caller rather than from the DTO; everything else
     * comes from the DTO's option getters.
     */
    public static TemplateMetadata createDomainObject(TemplateMetadataDTO templateOptionsDto, Principal principal,
            Date created) {
        String alias = templateOptionsDto.getAlias();
        String description = templateOptionsDto.getDescription();
        // Argument order matters: the constructor takes products, fixes, configuration, files,
        // instances, migration, then the shared secret, and patches last, even though patches is
        // converted by the same inventory helper as products and fixes.
        return new TemplateMetadataImpl(
                alias,
                principal,
                created,
                description,
                createInventory(templateOptionsDto.getProductOption()),
                createInventory(templateOptionsDto.getFixesOption()),
                createConfiguration(templateOptionsDto.getConfigurationOption()),
                createFiles(templateOptionsDto.getFilesOption()),
                createInstances(templateOptionsDto.getInstancesOption()),
                createMigration(templateOptionsDto.getMigrationOption()),
                templateOptionsDto.getSharedSecret(),
                createInventory(templateOptionsDto.getPatchesOption()));
    }

    /**
     * Uses only DTO content: the principal name is wrapped in a TemplatePrincipal and the creation
     * time is rebuilt as a Date, then the three-argument overload does the rest.
     */
    public static TemplateMetadata createDomainObject(TemplateMetadataDTO templateOptionsDto) {
        String principalName = templateOptionsDto.getPrincipal();
        // A principal object is created even when the name is null, so this path never passes a
        // null principal.
        Principal principal = new TemplatePrincipal(principalName);
        Date created = null;
        if (templateOptionsDto.getCreated() != null) {
            // Rebuilt from the millisecond value, so the domain object holds its own Date
            // instance; a null creation time stays null.
            created = new Date(templateOptionsDto.getCreated().getTime());
        }
        return createDomainObject(templateOptionsDto, principal, created);
    }

    /**
     * Rebuilds the metadata under a new alias, keeping the principal, creation date, shared secret
     * and every option as returned by the source's getters.
     */
    public static TemplateMetadata copyTemplateMetadata(TemplateMetadata templateMetadata, String alias) {
        return new TemplateMetadataImpl(
                alias,
                templateMetadata.getPrincipal(),
                templateMetadata.getCreated(),
                templateMetadata.getDescription(),
                templateMetadata.getProducts(),
                templateMetadata.getFixes(),
                templateMetadata.getConfiguration(),
                templateMetadata.getFiles(),
                templateMetadata.getInstances(),
                templateMetadata.getMigration(),
                templateMetadata.getSharedSecret(),
                templateMetadata.getPatches());
    }

    /**
     * Keeps the alias and all options but replaces the owner and creation date.
     */
    public static TemplateMetadata copyTemplateMetadata(TemplateMetadata templateMetadata, Principal principal,
            Date created) {
        return new TemplateMetadataImpl(
                templateMetadata.getAlias(),
                principal,
                created,
                templateMetadata.getDescription(),
                templateMetadata.getProducts(),
                templateMetadata.getFixes(),
                templateMetadata.getConfiguration(),
                templateMetadata.getFiles(),
                templateMetadata.getInstances(),
                templateMetadata.getMigration(),
                templateMetadata.getSharedSecret(),
                templateMetadata.getPatches());
    }

    /**
     * Unlike the DTO path, which can leave options null, every option here is present and holds
     * defaults.
     */
    public static TemplateMetadata createSnapshotTemplateMetadata(String alias, String description,
            Principal principal, Date created, String sharedSecret) {
        // Follows createInventory's argument order: no repository id, false for
        // use-latest-version, and the type. Only the type differs among products, fixes and
        // patches.
        InventoryOption productsOption = new InventoryOption(null, false, Types.PRODUCTS);
        InventoryOption fixesOption = new InventoryOption(null, false, Types.FIXES);
        // Uses the two-flag constructor with both flags false, whereas createConfiguration passes
        // four DTO values.
        ConfigurationOption configurationOption = new ConfigurationOption(false, false);
        FilesOption filesOption = new FilesOption();
        InstancesOption instancesOption = new InstancesOption();
        MigrationOption migrationOption = new MigrationOption();
        InventoryOption patchesOption = new InventoryOption(null, false, Types.PATCHES);
        return new TemplateMetadataImpl(alias, principal, created, description, productsOption, fixesOption,
                configurationOption, filesOption, instancesOption, migrationOption, sharedSecret, patchesOption);
    }

    /**
     * Shared by products, fixes and patches. Copies repository id, use-latest-version and type in
     * constructor order; a null DTO yields null.
     */
    private static InventoryOption createInventory(InventoryOptionDTO inventoryDTO) {
        if (inventoryDTO != null) {
            return new InventoryOption(inventoryDTO.getRepositoryId(), inventoryDTO.getUseLatestVersion(),
                    inventoryDTO.getType());
        }
        return null;
    }

    /**
     * Passes replace, restart, abort-on-failure and rollback settings in that order; null in gives
     * null out.
     */
    private static ConfigurationOption createConfiguration(ConfigurationOptionDTO configurationDTO) {
        if (configurationDTO != null) {
            return new ConfigurationOption(configurationDTO.getReplaceConfiguration(),
                    configurationDTO.getRestartRuntimeComponents(), configurationDTO.isAbortOnFailure(),
                    configurationDTO.getRollbackConfigurations());
        }
        return null;
    }

    /**
     * For files, and likewise instances and migration below, only the DTO's presence carries over.
     * A non-null DTO yields a default-constructed option, and none of its fields are read.
     */
    private static FilesOption createFiles(FilesOptionDTO filesOptionDTO) {
        if (filesOptionDTO != null) {
            return new FilesOption();
        }
        return null;
    }

    private static InstancesOption createInstances(InstancesOptionDTO instancesOptionDTO) {
        if (instancesOptionDTO != null) {
            return new InstancesOption();
        }
        return null;
    }

    private static MigrationOption createMigration(MigrationOptionDTO migrationOption) {
        if (migrationOption != null) {
            return new MigrationOption();
        }
        return null;
    }
}
