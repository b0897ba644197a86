/*
 * Defers building a template item model until it is first requested, then returns that same
 * instance on every later call. The model's metadata and data directory names come from the type's
 * TemplateTypeMetadata and sit under the root directory given at construction.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.TemplateTypeMetadata;
import com.zallador.platform.management.template.common.tools.TemplateTypeMetadataTools;

import java.io.File;

class TemplateItemModelFactory<T> {

    private TemplateItemModel<T> model;
    private Types type;
    private File rootDir;

    TemplateItemModelFactory(final Types type, final File rootDir) {
        this.type = type;
        this.rootDir = rootDir;
    }

    TemplateItemModel<T> getModel() {
        if (model == null) {
            final TemplateTypeMetadata templateTypeMetadata = TemplateTypeMetadataTools.getTemplateTypeMetadata(type);
            model = new TemplateItemModelImpl<T>(templateTypeMetadata.getMetadataDirName(), templateTypeMetadata.getDataDirName(), rootDir);
        }
        return model;
    }
}
