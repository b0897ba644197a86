/*
 * Imports a template stored as XML files in its template directory and then registers it. execute
 * first reads template.xml into the template's metadata, then runs the inherited command sequence
 * with that unmarshalled metadata, and finally hands the template to the TemplateDataSource. The
 * commands registered in initCommands share the one JAXBContext built in the constructor, and some
 * of them take one of the public FileFilter constants to choose which XML files they read. If any
 * step throws, the later steps do not run, so a failed import is not registered.
 */
package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixListDTO;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;
import com.zallador.platform.management.template.TemplateMetadataFactory;
import com.zallador.platform.management.template.common.Instance;
import com.zallador.platform.management.template.common.Location;
import com.zallador.platform.management.template.common.Migrate;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.template.impl.commands.ImportPatchesCommand;
import com.zallador.platform.management.template.impl.commands.ImportTemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.template.impl.commands.TemplateCompositeCommand;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * The class is responsible for importing all content from template 1. import template metadata ({@link
 * ImportTemplateMetadataCommand}) 2. execute all other import commands ({@link #initCommands(Map)} 3. register
 * template ({@link RegisterTemplateCommand}.
 */
public class TemplateImporter extends TemplateCommandsExecutor {

    /**
     * Built once and shared by the import commands; the metadata import creates a fresh
     * Unmarshaller from it on each call.
     */
    private final JAXBContext jaxbContext;

    private final TemplateDataSource templateDataSource;

    /**
     * The context knows only the listed classes, so XML whose root maps to any other class cannot
     * be unmarshalled with it.
     */
    public TemplateImporter(TemplateDataSource templateDataSource) throws JAXBException {
        this.templateDataSource = templateDataSource;
        jaxbContext = JAXBContext
                .newInstance(TemplateMetadataDTO.class, ConfigurationInstanceDTO.class, ProductDTO.class, FixDTO.class,
                             Location.class, Instance.class, Migrate.class, FixListDTO.class);
    }

    /**
     * Accepts regular files whose name ends with .xml; directories are rejected even if named that
     * way, and the suffix check is case-sensitive, so NAME.XML is rejected.
     */
    public static final FileFilter xmlFile = file -> file.isFile() && file.getName().endsWith(".xml");

    /**
     * Accepts every XML file except the one named configurationOrder.xml; for example settings.xml
     * passes and configurationOrder.xml does not.
     */
    public static final FileFilter configurationFile = file -> {
        return xmlFile.accept(file) && !"configurationOrder.xml".equals(file.getName());
    };

    /**
     * Accepts only a regular file named exactly patches.xml.
     */
    public static final FileFilter patchesFile = file -> {
        return xmlFile.accept(file) && "patches.xml".equals(file.getName());
    };

    @Override
    protected void initCommands(Map<Types, TemplateCommand> commands) {
        // CONFIGURATION is the only ImportTemplateCommand given a filter (configurationFile);
        // PATCHES uses patchesFile through ImportPatchesCommand, and the other entries are built
        // without one.
        commands.put(Types.CONFIGURATION, new ImportTemplateCommand(Types.CONFIGURATION, configurationFile, jaxbContext));
        commands.put(Types.PRODUCTS, TemplateCompositeCommand.create(
                new ImportTemplateCommand(Types.PRODUCTS, jaxbContext)));
        commands.put(Types.FIXES,
                     TemplateCompositeCommand.create(new ImportTemplateCommand(Types.FIXES, jaxbContext)));
        commands.put(Types.PATCHES,
                     TemplateCompositeCommand.create(new ImportPatchesCommand(patchesFile, jaxbContext)));
        commands.put(Types.FILES, new ImportTemplateCommand(Types.FILES, jaxbContext));
        commands.put(Types.INSTANCES, new ImportTemplateCommand(Types.INSTANCES, jaxbContext));
        commands.put(Types.MIGRATION, new ImportTemplateCommand(Types.MIGRATION, jaxbContext));
    }

    /**
     * Order matters: metadata comes first because the inherited execute is given
     * template.getTemplateMetadata(), which the first step replaces with what template.xml
     * declares instead of the templateMetadata argument.
     */
    @Override
    public Collection<String> execute(TemplateInfoModel template, TemplateMetadata templateMetadata)
            throws PlatformManagerException, IOException {
        ImportTemplateMetadataCommand importTemplateMetadataCommand = new ImportTemplateMetadataCommand();
        importTemplateMetadataCommand.execute(new TemplateCommandContext(template, templateMetadata));
        // Warnings gathered by the inherited execute are returned unchanged after registration.
        Collection<String> warnings = super.execute(template, template.getTemplateMetadata());
        RegisterTemplateCommand registerTemplateCommand = new RegisterTemplateCommand();
        // The register context is built with the original templateMetadata argument, though the
        // command reads only the template from it.
        registerTemplateCommand.execute(new TemplateCommandContext(template, templateMetadata));
        return warnings;
    }

    private class RegisterTemplateCommand extends BaseTemplateCommand {

        @Override
        public void execute(TemplateCommandContext commandContext) {
            templateDataSource.registerTemplate(commandContext.getTemplate());
        }
    }

    private class ImportTemplateMetadataCommand extends BaseTemplateCommand {

        @Override
        public void execute(TemplateCommandContext commandContext) throws IOException {
            final TemplateInfoModel template = commandContext.getTemplate();
            final File templateDir = template.getTemplateDir();
            // The metadata is always read from a file named template.xml directly inside the
            // template directory.
            final File templateMetadataFile = new File(templateDir, "template.xml");

            try {
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                // If the file's root element maps to a class other than TemplateMetadataDTO, the
                // cast throws ClassCastException, which is not wrapped below.
                TemplateMetadataDTO templateMetadataDto = (TemplateMetadataDTO) unmarshaller
                        .unmarshal(templateMetadataFile);
                TemplateMetadata unmarshalledTemplateMetadata = TemplateMetadataFactory
                        .createDomainObject(templateMetadataDto);
                template.setTemplateMetadata(unmarshalledTemplateMetadata);
            } catch (JAXBException e) {
                // JAXB errors, such as malformed XML, reach callers as an IOException with the
                // original exception as its cause.
                throw new IOException(e);
            }
        }

    }
}
