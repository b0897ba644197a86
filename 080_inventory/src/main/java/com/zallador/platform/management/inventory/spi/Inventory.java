package com.zallador.platform.management.inventory.spi;

import java.util.Collection;

/**
 * Identifies the runtime components (processes, engines) of a product.
 */
public interface Inventory {
	
	/**
	 * Method collects the assigned process based on implementation strategy
	 * @param product the product to collect the processes for 
	 * @return a list of runtime components
	 */
	Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product);

}
