/*
 * Holds, in final fields, the template model and its metadata, and is passed to each command's
 * execute. MigrateCommand reads the shared secret from this metadata, while ResolveAllFixesCommand
 * reads the metadata both here and through the template.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;

public class TemplateCommandContext {

    private final TemplateInfoModel template;
    private final TemplateMetadata templateMetadata;

    public TemplateCommandContext(TemplateInfoModel template, TemplateMetadata templateMetadata) {
        this.template = template;
        this.templateMetadata = templateMetadata;
    }

    public TemplateInfoModel getTemplate() {
        return template;
    }

    public TemplateMetadata getTemplateMetadata() {
        return templateMetadata;
    }

}
