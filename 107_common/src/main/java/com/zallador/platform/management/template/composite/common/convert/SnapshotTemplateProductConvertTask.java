/*
 * Maps product strings to ProductDTO objects for the PRODUCTS template type. prepareDto builds a
 * DTO whose id is exactly the given string, with no other field set. filterItems keeps every item,
 * so no product is dropped before conversion.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;

import java.util.Collection;

public class SnapshotTemplateProductConvertTask extends SnapshotTemplateInventoryBaseConvertTask<ProductDTO>
{
	
	public SnapshotTemplateProductConvertTask(Collection<String> products)
	{
		super(products, Types.PRODUCTS);
	}


	/*
	 * (non-Javadoc)
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateInventoryBaseConvertTask#typesToConvert()
	 */
	@Override
	protected Class[] typesToConvert()
	{
		return new Class[] {Data.class, ProductDTO.class};
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateInventoryBaseConvertTask#prepareDto(java.lang.String)
	 */
	@Override
	protected ProductDTO prepareDto( String item)
	{
		ProductDTO dto = new ProductDTO();
		dto.setId(item);
		return dto;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateInventoryBaseConvertTask#filterItems(java.util.Collection)
	 */
	@Override
	protected Collection<String> filterItems( Collection<String> inventoryItems)
	{
		// Returns the same collection instance, null included, so nothing is filtered or copied
		// here.
		return inventoryItems;
	}
}
