/*
 * Loads patch lists from XML files in the PATCHES model's metadata directory into that model.
 * execute finds the directory, lists the entries accepted by the injected filter, and hands them
 * to addToModel. addToModel builds one unmarshaller from the shared JAXB context and reads each
 * regular file as a FixListDTO, adding all of its fixes to the model. A failure on one file is
 * reported through addWarning and the next file is still read. A failure to create the
 * unmarshaller is reported as a warning in execute, and in that case no file is read.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixListDTO;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;

public class ImportPatchesCommand extends BaseTemplateCommand {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(ImportPatchesCommand.class);

    private final FileFilter fileFilter;

    private final JAXBContext jaxbContext;

    public ImportPatchesCommand(FileFilter fileFilter, JAXBContext jaxbContext) {
        this.fileFilter = fileFilter;
        this.jaxbContext = jaxbContext;
    }

    private void addToModel(TemplateCommandContext commandContext, File[] files) throws IOException, JAXBException {
        TemplateItemModel<FixDTO> patchesModel = commandContext.getTemplate().getModel(Types.PATCHES);
        // One unmarshaller is reused for every file. If creating it fails, the JAXBException
        // leaves this method before the loop starts, and execute turns it into a warning.
        Unmarshaller unmarshaler = jaxbContext.createUnmarshaller();
        for (File file : files) {
            try {
                // Directories accepted by the filter are skipped without a warning.
                if (file.isFile()) {
                    // The cast assumes the file's root element maps to FixListDTO. Any other root
                    // raises ClassCastException, which the catch below turns into a per-file
                    // warning.
                    FixListDTO unmarshal = (FixListDTO) unmarshaler.unmarshal(file);
                    Collection<FixDTO> patches = unmarshal.getFixes();
                    patchesModel.addItems(patches);
                }
            } catch (Exception e) { // NOSONAR
                logger.debug("Un-marshalling {} failed.", "patches.xml", e);
                addWarning(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void execute(TemplateCommandContext commandContext) throws IOException {
        File templateModelDir = commandContext.getTemplate().getModel(Types.PATCHES).getMetadataDir();
        try {
            if (templateModelDir != null && templateModelDir.isDirectory()) {
                // listFiles returns null when the directory cannot be read, and then nothing is
                // imported and no warning is added.
                File[] listFiles = templateModelDir.listFiles(fileFilter);
                if (listFiles != null) {
                    logger.debug("{} found.", "patches.xml");
                    addToModel(commandContext, listFiles);
                }
            }
        } catch (JAXBException e) { // NOSONAR
            logger.debug("Create unmarshaller object that can be used to convert XML data into a java content tree failed.", e);
            addWarning(e.getLocalizedMessage());
        }
    }

}
