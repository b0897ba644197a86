/*
 * Generic form of the XML import: each file in the metadata directory of the model for the given
 * Types value is unmarshalled into a single item of that model. The two-argument constructor uses
 * the importer's shared XML file filter, and the three-argument one takes a caller-supplied
 * filter. execute locates and lists the directory, then addToModel reads every regular file with
 * one unmarshaller. A failure on one file, or on creating the unmarshaller, becomes a warning
 * through addWarning rather than an exception.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.impl.executors.TemplateImporter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class ImportTemplateCommand extends BaseTemplateCommand {

    private final Types type;
    private final FileFilter fileFilter;
    private final JAXBContext jaxbContext;

    public ImportTemplateCommand(Types type, JAXBContext jaxbContext) {
        this.type = type;
        this.jaxbContext = jaxbContext;
        fileFilter = TemplateImporter.xmlFile;
    }

    public ImportTemplateCommand(Types type, FileFilter fileFilter, JAXBContext jaxbContext) {
        this.type = type;
        this.fileFilter = fileFilter;
        this.jaxbContext = jaxbContext;
    }

    private void addToModel(TemplateCommandContext commandContext, File[] files) throws IOException, JAXBException {
        // getModel does not check the item type, so nothing here checks that the unmarshalled
        // objects match the model's item type.
        TemplateItemModel<Object> model = commandContext.getTemplate().getModel(type);
        Unmarshaller unmarshaler = jaxbContext.createUnmarshaller();
        for (File file : files) {
            try {
                if (file.isFile()) {
                    // Each file adds exactly one item, whatever root object the context maps it
                    // to. This differs from the patches import, which expands a list of fixes.
                    model.addItem(unmarshaler.unmarshal(file));
                }
            } catch (Exception e) { // NOSONAR
                addWarning(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws IOException {
        File templateModelDir = commandContext.getTemplate().getModel(type).getMetadataDir();
        try {
            if (templateModelDir != null && templateModelDir.isDirectory()) {
                File[] listFiles = templateModelDir.listFiles(fileFilter);
                // A null result, which listFiles returns on an I/O error, ends the command without
                // a warning.
                if (listFiles != null) {
                    addToModel(commandContext, listFiles);
                }
            }
        } catch (JAXBException e) { // NOSONAR
            addWarning(e.getLocalizedMessage());
        }

    }

}
