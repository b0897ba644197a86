/*
 * Mutable, JAXB-bound transfer form of template metadata, in which the principal is reduced to a
 * name string and each option is held as its own DTO. A null option field means the option is
 * absent, since TemplateMetadataDTOFactory leaves it null when the source metadata has no such
 * option. The created date is copied both when it is stored and when it is read, so no caller
 * shares the stored Date instance. The alias, description, principal and created getters carry
 * CsvTsvProperty ids "1" to "4"; the other getters carry none.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO for template metadata.
 */
@XmlRootElement(name = "templateMetadata")
@CsvTsvRootElement
public class TemplateMetadataDTO {

    /**
     * Populated instance built once when the class loads. Its created time is the class-load time,
     * its configuration option has every flag false, its fixes option has repositoryId set, and
     * its product and files options are empty DTOs. Instances, migration, patches and shared
     * secret stay null.
     */
    public static final TemplateMetadataDTO EXAMPLE;

    static {
        EXAMPLE = new TemplateMetadataDTO();
        EXAMPLE.setAlias("sampleAlias");
        EXAMPLE.setDescription("sample desciption");
        EXAMPLE.setCreated(new Date());
        EXAMPLE.setPrincipal("Anonymous");
        EXAMPLE.setConfigurationOption(new ConfigurationOptionDTO());
        InventoryOptionDTO fixesOption = new InventoryOptionDTO();
        fixesOption.setRepositoryId("repositoryId");
        EXAMPLE.setFixesOption(fixesOption);
        InventoryOptionDTO productOption = new InventoryOptionDTO();
        EXAMPLE.setProductOption(productOption);
        FilesOptionDTO filesOptionDTO = new FilesOptionDTO();
        EXAMPLE.setFilesOption(filesOptionDTO);
    }

    private String alias;
    private String description;
    private String principal;
    private Date created;

    private String sharedSecret;

    private InventoryOptionDTO productOption;
    private InventoryOptionDTO fixesOption;
    private ConfigurationOptionDTO configurationOption;
    private FilesOptionDTO filesOption;
    private InstancesOptionDTO instancesOption;
    private MigrationOptionDTO migrationOption;
    private InventoryOptionDTO patchesOption;

    @CsvTsvProperty(id = "1")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @CsvTsvProperty(id = "2")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @CsvTsvProperty(id = "3")
    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    @CsvTsvProperty(id = "4")
    public Date getCreated() {
        // Returns a fresh Date on each call, so changing the result leaves this DTO unchanged;
        // null stays null.
        return (created != null) ? new Date(created.getTime()) : null;
    }

    public void setCreated(Date created) {
        // Stores a copy, so later changes to the caller's Date do not alter the created time.
        this.created = (created != null) ? new Date(created.getTime()) : null;
    }

    public InventoryOptionDTO getProductOption() {
        return productOption;
    }

    public void setProductOption(InventoryOptionDTO productOption) {
        this.productOption = productOption;
    }

    public InventoryOptionDTO getFixesOption() {
        return fixesOption;
    }

    public void setFixesOption(InventoryOptionDTO fixesOption) {
        this.fixesOption = fixesOption;
    }

    public InventoryOptionDTO getPatchesOption() {
        return patchesOption;
    }

    public void setPatchesOption(InventoryOptionDTO patchesOption) {
        this.patchesOption = patchesOption;
    }

    public ConfigurationOptionDTO getConfigurationOption() {
        return configurationOption;
    }

    public void setConfigurationOption(ConfigurationOptionDTO configurationOption) {
        this.configurationOption = configurationOption;
    }

    public FilesOptionDTO getFilesOption() {
        return filesOption;
    }

    public void setFilesOption(FilesOptionDTO filesOption) {
        this.filesOption = filesOption;
    }

    public InstancesOptionDTO getInstancesOption() {
        return instancesOption;
    }

    public void setInstancesOption(InstancesOptionDTO instancesOption) {
        this.instancesOption = instancesOption;
    }

    public MigrationOptionDTO getMigrationOption() {
        return migrationOption;
    }

    public void setMigrationOption(MigrationOptionDTO migrationOption) {
        this.migrationOption = migrationOption;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    @Override
    public String toString() {
        // Only alias, principal and created appear in the text; description, shared secret and
        // options are left out.
        return "TemplateMetadataDTO [getAlias()=" + getAlias() + ", getPrincipal()="
            + getPrincipal() + ", getCreated()=" + getCreated() + "]";
    }
}
