package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.inventory.dto.ProductDTOFactory;
import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.JAXBException;

/**
 * A Store Products command. Marshals the products held in the template model into the template.
 */
public class StoreProductsCommand extends StoreInventoryItemCommand<Product> {

	/**
	 * Binds ProductDTO, which must match what createDto returns.
	 */
	public StoreProductsCommand() throws JAXBException {
		super(ProductDTO.class, Types.PRODUCTS);
	}

	@Override
	protected Object createDto(Product inventoryItem) {
		return ProductDTOFactory.createProduct(inventoryItem);
	}
}
