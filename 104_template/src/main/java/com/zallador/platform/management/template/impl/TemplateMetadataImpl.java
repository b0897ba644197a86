package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.template.ConfigurationOption;
import com.zallador.platform.management.common.template.FilesOption;
import com.zallador.platform.management.common.template.InstancesOption;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.MigrationOption;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.security.Principal;
import java.util.Date;

/**
 * This class is a basic implementation of the TemplateMetaData interface.
 */
public class TemplateMetadataImpl implements TemplateMetadata {
    /**
     * All fields are final and set once; an option left null means the template has no such
     * option, which hasOptions and hasOptionForType rely on.
     */
    private final Principal principal;
    private final Date created;
    private final String alias;
    private final String description;
    private final InventoryOption products;
    private final InventoryOption fixes;
    private final InventoryOption patches;
    private final ConfigurationOption configuration;
    private final FilesOption files;
    private final InstancesOption instances;
    private final MigrationOption migration;
    private final String sharedSecret;

    /**
     * Alias-only metadata: every option, the creator, the creation date and the shared secret are
     * null, so hasOptions() returns false and getCreated() returns null.
     */
    public TemplateMetadataImpl(String alias) {
        this(alias, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The parameter order differs from the field order: patches comes last, after sharedSecret, so
     * positional callers must keep that order. Any argument may be null.
     */
    public TemplateMetadataImpl(String alias, Principal principal, Date created, String description, InventoryOption products, InventoryOption fixes, ConfigurationOption configuration, FilesOption files, InstancesOption instances, MigrationOption migration, String sharedSecret, InventoryOption patches) {
        this.alias = alias;
        this.description = description;
        this.principal = principal;
        this.migration = migration;
        // Date is mutable, so a private copy is kept; a caller changing its own Date later cannot
        // alter equals or hashCode of this object.
        this.created = created != null ? new Date(created.getTime()) : null;
        this.products = products;
        this.fixes = fixes;
        this.configuration = configuration;
        this.files = files;
        this.instances = instances;
        this.sharedSecret = sharedSecret;
        this.patches = patches;
    }

    /**
     * Gets the template alias.
     *
     * @return the template alias
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * Gets the template description.
     *
     * @return the template description, or <tt>null</tt> if not set
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Gets the creator of the template.
     *
     * @return the creator
     */
    public Principal getPrincipal() {
        return this.principal;
    }


    /**
     * Gets whether this template definitely has an option for a certain type.
     *
     * @param type The template type
     * @return Whether this template definitely has an option for the type
     */
    public boolean hasOptionForType(Types type) {
        // A null type, or any type not listed below, yields false.
        if (type == Types.CONFIGURATION)
            return this.configuration != null;
        if (type == Types.PRODUCTS)
            return this.products != null;
        // FIXES also counts a template that carries only a patches option, because fixes and
        // patches share one repository (see getFixRepoId). PATCHES looks at the patches option
        // alone.
        if (type == Types.FIXES)
            return this.fixes != null || this.patches != null;
        if (type == Types.FILES)
            return this.files != null;
        if (type == Types.INSTANCES)
            return this.instances != null;
        if (type == Types.MIGRATION)
            return this.migration != null;
        if (type == Types.PATCHES)
            return this.patches != null;
        return false;
    }

    /**
     * Gets the timestamp of the template creation.
     *
     * @return the date
     */
    public Date getCreated() {
        // A fresh copy is returned so callers cannot mutate the stored date.
        if (created != null) {
            return new Date(created.getTime());
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only the identity fields that equals and hashCode use.
        return "TemplateMetadataImpl ["
                + "alias=" + getAlias()
                + ", principal=" + principal
                + ", created=" + created
                + "]";
    }

    /**
     * Gets the inventory option specifying which products the template should
     * save.
     *
     * @return the inventory option
     */
    public InventoryOption getProducts() {
        return this.products;
    }

    /**
     * Gets the inventory option specifying which fixes the template should
     * save.
     *
     * @return the inventory option
     */
    public InventoryOption getFixes() {
        return this.fixes;
    }

    /**
     * Gets the configuration option specifying which configurations the template should
     * save.
     *
     * @return the configuration option
     */
    public ConfigurationOption getConfiguration() {
        return this.configuration;
    }

    /**
     * Gets the files option specifying which files the template should
     * save.
     *
     * @return the files option
     */
    public FilesOption getFiles() {
        return this.files;
    }

    /**
     * Gets the instances option specifying which instances the template
     * should save.
     *
     * @return the instances option
     */
    public InstancesOption getInstances() {
        return this.instances;
    }

    /**
     * Gets the migration option of the template.
     *
     * @return the migration option
     */
    public MigrationOption getMigration() {
        return this.migration;
    }

    /**
     * Gets the inventory option specifying which patches the template should
     * save.
     *
     * @return the patches
     */
    public InventoryOption getPatches() {
        return this.patches;
    }

    /**
     * Gets whether the metadata has one or more options.
     *
     * @return whether the metadata has one or more options
     */
    public boolean hasOptions() {
        // True when at least one of the seven options is set; description, creator, date and
        // shared secret do not count.
        return this.configuration != null ||
                this.products != null ||
                this.fixes != null ||
                this.files != null ||
                this.instances != null ||
                this.migration != null ||
                this.patches != null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Must stay in step with isLogicallyEqual: both use only alias, created and principal, so
        // two templates differing only in options, description or shared secret are equal and hash
        // alike.
        return HashTools.getHashCode(this.alias, this.created, this.principal);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object _obj) {
        // The cast is reached only after the class check passes; an identical reference skips the
        // field comparison.
        return EqualityTools.isSameClass(this, _obj) &&
                (EqualityTools.isSameObject(this, _obj) ||
                        isLogicallyEqual((TemplateMetadataImpl) _obj));
    }

    private boolean isLogicallyEqual(TemplateMetadataImpl other) {
        // NOTE: As an optimization the Commons Lang StringUtils could be used to provide an
        // implementation of an overloaded nullAgnosticEquals for String
        return (EqualityTools.nullAgnosticEquals(this.alias, other.alias)) &&
                (EqualityTools.nullAgnosticEquals(this.created, other.created)) &&
                (EqualityTools.nullAgnosticEquals(this.principal, other.principal));
    }

    @Override
    public String getSharedSecret() {
        return sharedSecret;
    }

    @Override
    public String getRepositoryId(Types artifactType) {
        // Fixes and patches resolve to the same repository id. Any other type than FIXES, PATCHES
        // or PRODUCTS is rejected with IllegalArgumentException, and PRODUCTS needs a products
        // option to be set.
        if (Types.FIXES == artifactType || Types.PATCHES == artifactType) {
            return getFixRepoId();
        } else if (Types.PRODUCTS == artifactType) {
            return getProducts().getRepositoryId();
        }
        throw new IllegalArgumentException(String.format("Repository for Artifact Type %s is not supported!", artifactType));
    }

    /**
     * Fixes and patches are living in the same repository, even if they got two different configuration options within the template.
     * Using the option for the fixes first or then the patches option..
     *
     * @return repository id of the fixes
     */
    private String getFixRepoId() {
        com.zallador.platform.management.common.template.InventoryOption fixesOption = getFixes();
        // The fixes option wins when both are set; the patches option is used only when fixes is
        // null, so at least one of the two must be present here.
        if (fixesOption != null) {
            return fixesOption.getRepositoryId();
        }
        return getPatches().getRepositoryId();
    }
}
