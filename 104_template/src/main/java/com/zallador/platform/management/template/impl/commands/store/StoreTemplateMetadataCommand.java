package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTOFactory;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * A Store Template Metadata command. Marshals the current template's metadata into the template directory.
 */
public class StoreTemplateMetadataCommand extends JaxbTemplateCommand {

	public StoreTemplateMetadataCommand() throws JAXBException {
		super(TemplateMetadataDTO.class);
	}

	/**
	 * Marshal the template metadata onto a file in the template.
	 * @param commandContext struct containing the template that is being saved.
	 */
	@Override
	public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
		// Only JAXBException is wrapped as PlatformManagerException; IOException passes through
		// unchanged.
		try {
			Marshaller marshaller = getJaxbMarshaller();
			TemplateInfoModel template = commandContext.getTemplate();
			File templateDir = template.getTemplateDir();
			TemplateMetadataDTO createTemplateTransferObject = TemplateMetadataDTOFactory
					.createTemplateTransferObject(template.getTemplateMetadata());
			// Written directly in the template directory, not in a model's metadata folder.
			File templateFile = createFile(templateDir, "template");
			marshaller.marshal(createTemplateTransferObject, templateFile);
		} catch (JAXBException jaxbe) {
			throw new PlatformManagerException(jaxbe);
		}
	}
}
