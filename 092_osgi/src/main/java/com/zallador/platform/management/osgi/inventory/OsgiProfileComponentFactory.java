/*
 * Builds an OSGi profile instance from a product and a profile directory, wrapping the product so
 * that it reports that directory and creating a PROCESS runtime component with an empty runtime
 * parent id.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;

import java.io.File;

/**
 * A factory that creates OSGi profile instances of category {@link Category#PROCESS}.
 *
 */
public class OsgiProfileComponentFactory {

	public static Instance createOsgiProfileRuntimeComponent(ProductEx product, String id, String displayName, File profileDir) {
		WrappedProduct wrappedProduct = new WrappedProduct(product, profileDir);
		RuntimeComponentEx wrappedRuntimeComponent = RuntimeComponentFactory.createRuntimeComponent(wrappedProduct, id, displayName, Category.PROCESS, "");
		// The instance name is the directory's last path element, so /opt/x/profileA gives
		// profileA, and the configuration home is profileA/configuration.
		return new OsgiProfile(wrappedRuntimeComponent, wrappedProduct, profileDir.getName(), profileDir, new File(profileDir, "configuration"));
	}
}
