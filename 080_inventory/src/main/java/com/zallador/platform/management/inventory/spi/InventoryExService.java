package com.zallador.platform.management.inventory.spi;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.platform.management.common.cache.CacheSupportService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;

/**
 * Extends the {@link InventoryService} exposing the inventory for runtime component.
 */
public interface InventoryExService extends InventoryService, CacheSupportService {
	
	
	/**
	 * Returns the {@link Product} that has the specified id or {@code null} if not found. 
	 * @param productId an identifier of the target product
	 * @return an extended {@link ProductEx} described with the specified id or {@code null}.
	 * @throws PlatformManagerException 
	 */
	ProductEx getInstalledProduct(String productId) throws PlatformManagerException;

	
	/**
	 * Returns the {@link RuntimeComponent} for the identifier, or {@code null} if no RuntimeComponent exists with the specified identifier
	 * @param id the id of the RuntimeComponent to return
	 * @return the RuntimeComponent, or null if there is none.
	 * @throws PlatformManagerException
	 */
	RuntimeComponentEx getRuntimeComponent(String id) throws PlatformManagerException;
	
	
	IFixService getFixService();
	
	/**
	 * Exposed next to getFixService for callers that need the provider itself.
	 */
	IFixServiceProvider getFixServiceProvider();

}
