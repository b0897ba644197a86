package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixDTOFactory;
import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.JAXBException;

/**
 * A Store Fixes command. Marshals the fixes held in the template model into the template.
 */
public class StoreFixesCommand extends StoreInventoryItemCommand<Fix> {
	/**
	 * Binds FixDTO, which must match what createDto returns.
	 */
	public StoreFixesCommand() throws JAXBException {
		super(FixDTO.class, Types.FIXES);
	}

	@Override
	protected Object createDto(Fix inventoryItem) {
		return FixDTOFactory.create(inventoryItem);
	}
}
