package com.zallador.platform.management.inventory;

import com.zallador.platform.management.common.cache.CacheSupportService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.ProductEx;

import java.util.Collection;

/**
 *  Provides access to the registered products in the respective environment.
 *
 */
public interface ProductService
	extends CacheSupportService
{
	/**
	 * Retrieves a product based on the provided product ID.
	 * 
	 * @param productId
	 * 		  the unique identifier of the product to retrieve 
	 * 
	 * @return the matching product
	 * @throws PlatformManagerException thrown when a problem occurs during the process of retrieving
	 * 
	 */
	ProductEx getInstalledProduct(String productId) throws PlatformManagerException;
	
	/**
	 * Retrieves all the registered products in the respective environment.
	 * 
	 * @return the collection of registered products  
	 */
	Collection<ProductEx> getInstalledProducts() throws PlatformManagerException;
}
