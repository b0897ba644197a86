/*
 * Reports exactly one ENGINE component per product, built from the id, display name and parent id
 * fields inherited from AbstractInventory. The no-arg constructor leaves those fields as
 * AbstractInventory sets them, and the factory supplies defaults for nulls.
 */
package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.impl.AbstractInventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Direct inventory for usage with products that support the logical assignment of multiple processes with a product.
 */
public class DefaultComponentInventory  extends AbstractInventory implements Inventory {
	
	public DefaultComponentInventory() {
        super();
    }
    
	public DefaultComponentInventory(String runtimeComponentId, String displayName, String parentRuntimeComponentId) {
        super();
        this.runtimeComponentId = runtimeComponentId;
        this.displayName = displayName;
        this.parentRuntimeComponentId = parentRuntimeComponentId;
    }

	/**
	 * Returns a single engine component for the product.
	 */
	@Override
	public Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product)  {
		List<RuntimeComponentEx> runtimeComponents = new ArrayList<RuntimeComponentEx>();
		// A null id becomes the product id, then '-', then the category. A null display name
		// becomes the product's. A null product or category throws IllegalArgumentException.
		RuntimeComponentEx component = RuntimeComponentFactory.createRuntimeComponent(product, this.runtimeComponentId, this.displayName, Category.ENGINE,
                this.parentRuntimeComponentId);
		runtimeComponents.add(component);
		// A fresh one-element list is built on each call and returned read-only.
		return Collections.unmodifiableList(runtimeComponents);
	}

}
