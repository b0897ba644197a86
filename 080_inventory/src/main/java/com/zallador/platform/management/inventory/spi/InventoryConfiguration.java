package com.zallador.platform.management.inventory.spi;

import com.zallador.fixinstall.spm.api.IFixService;

import java.util.Map;

/**
 * The inventory configuration holds local configuration settings used for the discovery of installed software.
 */
public interface InventoryConfiguration {
	
	IFixService getFixService();
	
	/**
	 * Settings consulted during discovery of installed software.
	 */
	Map<String, String> getConfiguration();
	
}
