package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.inventory.spi.ProductEx;

import java.io.File;
import java.util.Date;

/**
 * Decorates the ProductEx with the profile directory.
 * This is needed to add extra Information like the profile directory to an already
 * discovered ProductEx.
 *
 */
public class ProfileDecoratedProductEx implements ProductEx {

	/** The decorated Product */
	private ProductEx product;
	
	/** The profile directory */
	private File profileDir;
	
	/**
	 * Creates a new decorator.
	 *
	 * @param product The product to decorate.
	 * @param profileDir the profile directory.
	 */
	public ProfileDecoratedProductEx(ProductEx product, File profileDir) {
		// Every getter except getProfileDir delegates to the wrapped product.
		this.product = product;
		this.profileDir = profileDir;
	}

	
	@Override
	public String getCanonicalId() {
		return this.product.getCanonicalId();
	}

	
	@Override
	public String getId() {
		return this.product.getId();
	}

	
	@Override
	public String getDisplayName() {
		return this.product.getDisplayName();
	}

	
	@Override
	public Version getVersion() {
		return this.product.getVersion();
	}

	
	@Override
	public String getParentId() {
		return this.product.getParentId();
	}

	
	@Override
	public String getGroup() {
		return this.product.getGroup();
	}

	
	/**
	 * Returns the directory given at construction, ignoring the wrapped product's own value.
	 */
	@Override
	public File getProfileDir() {
		return this.profileDir;
	}


	@Override
	public String getCode() {
		return this.product.getCode();
	}

	
	@Override
	public Date getInstallTime() {
		return this.product.getInstallTime();
	}

	
	@Override
	public File getSuiteInstallDirectory() {
		return this.product.getSuiteInstallDirectory();
	}
}
