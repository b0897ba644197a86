/*
 * Presents an existing product under a given profile directory: getProfileDir returns the
 * directory passed at construction, and every other method forwards to the wrapped product.
 * Identity, version and install data therefore stay those of the original product while the
 * profile directory differs per wrapper.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.inventory.spi.ProductEx;

import java.io.File;
import java.util.Date;

/**
 * Delegates to a product but reports the given profile directory.
 */
class WrappedProduct implements ProductEx {

	private final ProductEx product;
	private final File profileDirectory;

	WrappedProduct(ProductEx product, File profileDirectory) {
		this.product = product;
		this.profileDirectory = profileDirectory;
	}

	@Override
	public String getCanonicalId() {
		return product.getCanonicalId();
	}

	@Override
	public String getId() {
		return product.getId();
	}

	@Override
	public String getDisplayName() {
		return product.getDisplayName();
	}

	@Override
	public Version getVersion() {
		return product.getVersion();
	}

	@Override
	public String getParentId() {
		return product.getParentId();
	}

	@Override
	public String getGroup() {
		return product.getGroup();
	}

	@Override
	public File getProfileDir() {
		// This is the one member that does not forward; the factory supplies the profile directory
		// here.
		return profileDirectory;
	}

	@Override
	public String getCode() {
		return product.getCode();
	}

	@Override
	public Date getInstallTime() {
		return product.getInstallTime();
	}

	@Override
	public File getSuiteInstallDirectory() {
		return product.getSuiteInstallDirectory();
	}
}
