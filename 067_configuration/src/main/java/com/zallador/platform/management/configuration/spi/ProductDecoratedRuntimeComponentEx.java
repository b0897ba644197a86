package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

/**
 * Decorates the RuntimeComponentEx with a ProductEx.
 * This is needed to add extra Information like the profile directory to an already
 * discovered RuntimeComponentEx.
 *
 */
public class ProductDecoratedRuntimeComponentEx implements RuntimeComponentEx {

	/** The base RuntimeComponentEx */
	private RuntimeComponentEx runtimeComponent;
	
	/** The decorating product */
	private ProductEx product;
	
	/**
	 * Creates a new decorator.
	 *
	 * @param runtimeComponent the base runtime component.
	 * @param product the decorating product.
	 */
	public ProductDecoratedRuntimeComponentEx(RuntimeComponentEx runtimeComponent, ProductEx product) {
		// Every getter except getProduct delegates to the base component.
		this.runtimeComponent = runtimeComponent;
		this.product = product;
	}
	
	@Override
	public String getId() {
		return this.runtimeComponent.getId();
	}

	
	@Override
	public String getDisplayName() {
		return this.runtimeComponent.getDisplayName();
	}

	
	@Override
	public String getProductId() {
		return this.runtimeComponent.getProductId();
	}

	
	@Override
	public Category getCategory() {
		return this.runtimeComponent.getCategory();
	}

	
	@Override
	public String getRuntimeParentId() {
		return this.runtimeComponent.getRuntimeParentId();
	}

	/**
	 * Returns the decorating product rather than the base component's, which is how the profile
	 * directory is attached.
	 */
	@Override
	public ProductEx getProduct() {
		return this.product;
	}
}
