package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.common.inventory.Product;

import java.io.File;

/**
 * Provides access to the suite installation directory of the product.
 */
public interface ProductEx extends Product {
	
	/**
	 * The directory of the suite installation this product belongs to.
	 */
	File getSuiteInstallDirectory();	
	
}
