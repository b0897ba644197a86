package com.zallador.platform.management.inventory.spi;

import java.io.File;

/**
 * A runtime component of a product that has an instance name, an instance directory and a configuration directory.
 */
public interface Instance extends RuntimeComponentEx {
	
	/**
     * The instance name of the "default" (single) instance.
     */
	public static final String SINGLE_INSTANCE_NAME = "";
	
	/**
	 * Returns the name of this instance.
	 * @return string
	 */
	public String getInstanceName();
	
	/**
	 * Returns the instance directory
	 * @return File
	 */
	public File getInstanceHome();
	
	/**
	 * Returns the configuration directory
	 * @return File
	 */
	public File getConfigurationHome();
	
}
