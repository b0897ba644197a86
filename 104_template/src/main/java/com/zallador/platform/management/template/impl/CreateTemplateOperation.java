/*
 * Captures the current inventory and configuration state into a new stored template. init checks
 * only the metadata and alias. execute copies the metadata with a resolved principal and a fresh
 * creation time. It builds the template content through a TemplateFactory backed by the inventory
 * and configuration services, then hands template and copy to the data source and reports the
 * warnings it returns.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.TemplateMetadataFactory;
import com.zallador.platform.management.template.TemplatePrincipal;
import com.zallador.platform.management.template.impl.executors.TemplateDataSource;
import com.zallador.platform.management.template.impl.executors.TemplateFactory;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Date;

final class CreateTemplateOperation extends TemplateOperation<Void> {


    private InventoryExService inventoryService;
    private SecureConfigurationService configurationService;
    private TemplateDataSource templateDataSource;


    CreateTemplateOperation(final TemplateMetadata templateMetadata, final TemplateDataSource templateDataSource,
            final InventoryExService inventoryService, final SecureConfigurationService configurationService) {
        super(Type.CREATE, templateMetadata);
        this.templateDataSource = templateDataSource;
        this.inventoryService = inventoryService;
        this.configurationService = configurationService;
    }

    @Override
    protected void init() {
        assertTemplateMetadataAndOptions();
        assertAliasNotEmpty();
    }

    @Override
    public Void execute() throws PlatformManagerException {
        final TemplateFactory templateFactory = new TemplateFactory(inventoryService, configurationService);
        try {
            Principal principal = templateMetadata.getPrincipal();
            // A missing principal is replaced by an anonymous one, so the copy is never built with
            // a null principal.
            if (principal == null) {
                principal = new TemplatePrincipal("Anonymous");
            }
            final Date created = new Date();
            // The caller's metadata is used only as the source of this copy; the copy, carrying
            // the principal and time chosen above, is what the factory and data source receive.
            final TemplateMetadata templateMetadataCopy = TemplateMetadataFactory.copyTemplateMetadata(templateMetadata, principal, created);
            final TemplateInfoModel template = templateFactory.create(templateMetadataCopy);
            // Warnings from storing are reported under SPMTEMW0008 and do not fail the operation.
            final Collection<String> warnings = templateDataSource.create(template, templateMetadataCopy);
            reportWarnings(warnings, "SPMTEMW0008", operation.toString());
        } catch (final IOException e) {
            throw new PlatformManagerException(e);
        }
        return null;
    }

}
