package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configurations;

import java.io.File;
import java.io.IOException;

/**
 * Inventory utility
 */
public interface PlatformInventoryUtility {

	/**
	 * Resolves the product that an engine sub-system belongs to.
	 *
	 * @param subsystemId
	 * @param parentProduct
	 * @param subsystemProductId
	 * @param definingComponent
	 */
	ProductEx getEngineParentProduct(String subsystemId, ProductEx parentProduct, String subsystemProductId, Instance definingComponent);

	/**
	 * @param suiteName
	 * @throws PlatformManagerException
	 */
	ProductEx getInstalledProduct(String suiteName) throws PlatformManagerException;

	/**
	 * Returns the <i>cplm-metadata</i> file for the specified <i>OSGi</i> profile directory. <br>
	 * The returned path could not exist.
	 *
	 * @param profileDir
	 *            An <i>OSGi</i> profile directory.
	 * @return The <i>cplm-metadata.xml</i> file.
	 */
	File getCplmMetadata(File profileDir);

	/**
	 * Returns the <i>Configurations</i> metadata relationship for an <i>cplm-metadata.xml</i> file.
	 *
	 * @param cplmMetadata
	 *            A metadata file.
	 * @return <i>Configurations</i> model.
	 * @throws IOException
	 */
	Configurations getConfiguration(File cplmMetadata) throws IOException;

	/**
	 * Returns the configuration file.
	 *
	 * @param profileDir
	 *            The OSGi profile directory.
	 * @return The file (which may not exist).
	 */
	File getConfigIni(File profileDir);

	/**
	 * Returns the <i>cplm-metadata</i> descriptor file.
	 *
	 * @param runtimeComponent
	 *            The runtime component, whose installation path may be used to resolve the profile directory.
	 * @return The file (which may not exist).
	 */
	File getCplmMetadata(RuntimeComponentEx runtimeComponent);

}
