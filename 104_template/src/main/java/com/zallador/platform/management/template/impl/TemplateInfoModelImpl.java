/*
 * In-memory view of one template: its metadata, its directory on disk and one item model per
 * content type. The directory and the models are created lazily. The template directory is made on
 * first request. A factory for every type is made the first time any model is asked for, and each
 * factory builds its model on its own first use.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class TemplateInfoModelImpl implements TemplateInfoModel {

    private TemplateMetadata templateMetadata;
    private File templateDir;
    /**
     * Built on the first getModel call; every factory keeps the template directory as it was at
     * that moment.
     */
    private EnumMap <Types, TemplateItemModelFactory<?>> models;

    /**
     * Builds a new TemplateMetadataImpl from the given metadata's values, so the model holds its
     * own metadata object; null leaves metadata unset until setTemplateMetadata is called.
     */
    public TemplateInfoModelImpl(final TemplateMetadata templateMetadata) {
        if (templateMetadata != null) {
            this.templateMetadata = new TemplateMetadataImpl(templateMetadata.getAlias(),
                    templateMetadata.getPrincipal(), templateMetadata.getCreated(), templateMetadata.getDescription(),
                    templateMetadata.getProducts(), templateMetadata.getFixes(),
                    templateMetadata.getConfiguration(), templateMetadata.getFiles(),
                    templateMetadata.getInstances(), templateMetadata.getMigration(),
                    templateMetadata.getSharedSecret(), templateMetadata.getPatches());
        }
    }

    /**
     * Calls getTemplateDir, so the first request for any model can create the template directory;
     * setting a different directory afterwards does not affect factories already built.
     */
    private Map<Types, TemplateItemModelFactory<?>> getModels() throws IOException {
        if (models == null) {
            models = new EnumMap<>(Types.class);
            final File templateRoot = getTemplateDir();
            models.put(Types.CONFIGURATION, new TemplateItemModelFactory(Types.CONFIGURATION, templateRoot));
            models.put(Types.FILES, new TemplateItemModelFactory(Types.FILES, templateRoot));
            models.put(Types.FIXES, new TemplateItemModelFactory(Types.FIXES,  templateRoot));
            models.put(Types.PATCHES, new TemplateItemModelFactory(Types.PATCHES, templateRoot));
            models.put(Types.INSTANCES, new TemplateItemModelFactory(Types.INSTANCES, templateRoot));
            models.put(Types.PRODUCTS, new TemplateItemModelFactory(Types.PRODUCTS, templateRoot));
            models.put(Types.MIGRATION, new TemplateItemModelFactory(Types.MIGRATION, templateRoot));
        }
        return models;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TemplateItemModel<T> getModel(Types type) throws IOException {
        // The cast is unchecked: the caller chooses T and nothing compares it with the items
        // actually stored.
        return (TemplateItemModel<T>) getModels().get(type).getModel();
    }

    @Override
    public final String getAlias() {
        // Read from the metadata on each call, so metadata must be set before the alias is asked
        // for.
        return getTemplateMetadata().getAlias();
    }


    @Override
    public void setTemplateDir(final File templateDir) {
        this.templateDir = templateDir;
    }

    @Override
    public final File getTemplateDir() throws IOException {
        // Without an explicit directory, a new temporary one named from the export prefix and the
        // alias is created and kept for later calls.
        if (templateDir == null) {
            templateDir = FileSystemTools.createTempDirectory(ExportTemplateOperation.TEMPLATE_FILE_NAME, getAlias());
        }
        return templateDir;
    }

    @Override
    public TemplateMetadata getTemplateMetadata() {
        return templateMetadata;
    }

    @Override
    public void setTemplateMetadata(final TemplateMetadata templateMetadata) {
        this.templateMetadata = templateMetadata;
    }

}
