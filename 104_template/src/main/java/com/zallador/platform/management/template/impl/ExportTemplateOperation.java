/*
 * Exports a stored template as a zip archive. init loads the template by alias from the data
 * source. execute zips that template's directory into a new temporary file and returns the file.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.template.impl.executors.TemplateDataSource;
import com.zallador.platform.management.util.ArchiveTools;

import java.io.File;
import java.io.IOException;

/**
 * Zips a stored template directory into a temporary file. The caller gets the file and owns it,
 * because nothing here deletes it once zipping has succeeded.
 */
final class ExportTemplateOperation extends TemplateOperation<File> {

    /**
     * Prefix for temporary names; TemplateInfoModelImpl also uses it when it creates a template
     * directory.
     */
    public static final String TEMPLATE_FILE_NAME = "template";
    private static final String FILE_EXTENSION_ZIP = ".zip";

    private final TemplateDataSource templateDataSource;
    /**
     * Set by init; execute reads its directory and alias, so init must run first.
     */
    private TemplateInfoModel template;


    protected ExportTemplateOperation(final TemplateMetadata templateMetadata, final TemplateDataSource templateDataSource) {
       super(Type.EXPORT, templateMetadata);
       this.templateDataSource = templateDataSource;
    }

    @Override
    protected void init() throws PlatformManagerException {
        template = templateDataSource.retrieve(templateMetadata.getAlias());
    }

    @Override
    protected File execute() throws PlatformManagerException {
         try {
            final File templateDir = template.getTemplateDir();
            // createTempFile puts a random part between prefix and suffix in the default temp
            // directory, e.g. alias web gives a name like template1234web.zip.
            final File tempZipFile = File.createTempFile(ExportTemplateOperation.TEMPLATE_FILE_NAME, template.getAlias() + ExportTemplateOperation.FILE_EXTENSION_ZIP);
            try {
                ArchiveTools.zipDirectory(templateDir, tempZipFile);
            } catch (final IOException e) {
                // A partly written archive is deleted before the error is rethrown; the outcome of
                // delete is not checked.
                tempZipFile.delete();
                throw e;
            }
            return tempZipFile;
        } catch (final IOException e) {
            throw new PlatformManagerException(e);
        }
    }

}
