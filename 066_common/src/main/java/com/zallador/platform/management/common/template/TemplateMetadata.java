package com.zallador.platform.management.common.template;

import java.security.Principal;
import java.util.Date;

/**
 * Template metadata.
 */
public interface TemplateMetadata {

    /**
     * The alias to identify the template.
     *
     * @return the alias.
     */
    String getAlias();

    /**
     * The principal used to create the template.
     *
     * @return the principal
     */
    Principal getPrincipal();

    /**
     * The time of creation of the template.
     *
     * @return the creation time
     */
    Date getCreated();

    /**
     * The (optional) description for the template.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Whether one or more known options are available
     *
     * @return {@code true} if there is at least one option known to this implementation available
     */
    boolean hasOptions();

    /**
     * Whether a specific option is available
     *
     * @param type the option to check for
     * @return {@code true} if the specific option is available
     */
    boolean hasOptionForType(Types type);

    /**
     * Get the repository id to run at.
     *
     * @return product repository id. {@code null} if this is not specified.
     */
    InventoryOption getProducts();

    /**
     * Get the configuration to run.
     *
     * @return configuration. null if this is not specified.
     */
    ConfigurationOption getConfiguration();

    /**
     * Get the fixes repository id to run at.
     *
     * @return the fixes repository id.
     */
    InventoryOption getFixes();

    /**
     * Get the instances to be saved in template.
     *
     * @return the instances
     */
    InstancesOption getInstances();

    /**
     * Get the migration data to run.
     *
     * @return migration data. null if this is not specified.
     */
    MigrationOption getMigration();

    /**
     * Get the files option to run.
     *
     * @return files option. null if this is not specified.
     */
    FilesOption getFiles();

    /**
     * The shared_secret to be used to send requests to spm
     *
     * @return shared_secret
     */
    String getSharedSecret();

    /**
     * Retrieve the repositoryId for the specified template type
     *
     * @param type {@link InventoryOption} template type
     * @return the repository Id, if applicable
     */
    String getRepositoryId(Types type);

    /**
     * Get the patches to run.
     *
     * @return patches. null if these were not specified.
     */
    InventoryOption getPatches();
}
