/*
 * Imports a template from a zip archive and returns the alias it ends up with. execute unpacks the
 * archive into a new temporary directory and wraps that directory in a TemplateInfoModelImpl
 * without metadata. It then lets a TemplateImporter backed by the data source process it. The
 * alias is read from the metadata the model holds once the importer has returned.
 */
package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.template.impl.executors.TemplateDataSource;
import com.zallador.platform.management.template.impl.executors.TemplateImporter;
import com.zallador.platform.management.util.ArchiveTools;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.xml.bind.JAXBException;

final class ImportTemplateOperation extends TemplateOperation<String> {

    public static final String TEMPLATE_FILE_NAME = "template";
    private final TemplateDataSource templateDataSource;
    private final File templateToImport;

    public ImportTemplateOperation(final File template, final TemplateDataSource templateDataSource) {
        // No metadata exists before import, so null is passed; the alias is known only after the
        // archive has been processed.
        super(Type.IMPORT, null);
        this.templateToImport = template;
        this.templateDataSource = templateDataSource;
    }

    @Override
    protected void init() {

    }

    @Override
    protected String execute() throws PlatformManagerException {
        try {
            // Each call gets its own fresh directory to unpack into.
            final File tempDirectory = FileSystemTools.createTempDirectory(TEMPLATE_FILE_NAME, "import");
            // Once registered, the directory is the template's directory and stays until the template
            // is deleted. If the import fails before registration, the directory is removed.
            boolean registered = false;
            try {
            ArchiveTools.unzip(templateToImport, tempDirectory);
            // The model starts without metadata and is pointed at the unpacked directory, so it
            // does not create a temp directory of its own.
            final TemplateInfoModel templateInfoModel = new TemplateInfoModelImpl(null);
            templateInfoModel.setTemplateDir(tempDirectory);
            TemplateImporter templateImporter = null;
            try {
                // JAXBException from creating the importer is wrapped directly; the finally block
                // still removes the unpacked directory.
                templateImporter = new TemplateImporter(templateDataSource);
            } catch (final JAXBException e) {
                throw new PlatformManagerException(e);
            }
            final Collection<String> warnings = templateImporter.execute(templateInfoModel, null);
            // Set only after the importer returns normally, so any exception before this point,
            // including a failure in unzip, leads to deletion of the directory.
            registered = true;
            reportWarnings(warnings, "SPMTEMW0008", operation.toString());
            return templateInfoModel.getTemplateMetadata().getAlias();
            } finally {
                if (!registered) {
                    FileSystemTools.recursiveDelete(tempDirectory);
                }
            }
        } catch (final IOException e) {
            throw new PlatformManagerException(e);
        }
    }
}
