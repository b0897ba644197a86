/*
 * Serves as the shared base for commands that write one kind of inventory item (fixes, products)
 * from the template model into the template. A subclass passes the JAXB-bound DTO class and a
 * template type, and supplies createDto; execute then reads that type's items and metadata
 * directory, and marshals one DTO per item.
 */
package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;

abstract class StoreInventoryItemCommand<T extends InventoryArtifact> extends JaxbTemplateCommand {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(StoreInventoryItemCommand.class);

	/**
	 * Selects which item model of the template is read and stored.
	 */
	private final Types type;

	StoreInventoryItemCommand(final Class<?> classesToBound, Types type) throws JAXBException {
		super(classesToBound);
		this.type = type;
	}

	/**
	 * Marshals the inventory items of this command's type held in the template model to the template
	 * @param commandContext struct containing the template that is being saved.
	 */
	@Override
	public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {

		final TemplateInfoModel template = commandContext.getTemplate();
		TemplateItemModel<T> itemModel = template.getModel(this.type);
		final Collection<T> items = itemModel.getItems();
		File metadataDir = itemModel.getMetadataDir();

		Marshaller marshaller = getJaxbMarshaller();

		// A null or empty item collection writes nothing and skips the start and done log lines.
		if ((items == null) || (items.isEmpty())) {
			return;
		}

		logger.info("Starting storing items...");

		for (final T inventoryItem : items) {
			logger.info("Storing the following item: {}", inventoryItem);

			// Each item is converted by the subclass, then written into the metadata directory
			// under the item's id.
			marshall(marshaller, metadataDir, inventoryItem.getId(), createDto(inventoryItem), "SPMTEMW0010");
		}

		logger.info("Done storing items.");
	}

	/**
	 * Must return an object the marshaller can handle, such as the DTO class given to the
	 * constructor.
	 */
	protected abstract Object createDto(final T inventoryItem);
}
