package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.inventory.impl.AbstractInventory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Direct inventory for usage with products that support the logical assignment of a single process with a product.
 */
public class DefaultSingleInstanceInventory extends AbstractInventory implements Inventory {
    
	/**
	 * Leaves the id, name and directories as AbstractInventory sets them.
	 */
	public DefaultSingleInstanceInventory() {
        super();
    }

	public DefaultSingleInstanceInventory(String runtimeComponentId, String displayName, File instanceHome, File configurationHome) {
        super();
        this.runtimeComponentId = runtimeComponentId;
        this.displayName = displayName;
        this.instanceHome = instanceHome;
        this.configurationHome = configurationHome;
    }

	/**
	 * Returns a single process instance for the product.
	 */
	@Override
	public Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product)  {
		List<RuntimeComponentEx> runtimeComponents = new ArrayList<RuntimeComponentEx>();
		// A null instance name becomes "", the single instance name. The parent id is always
		// empty, and a null display name falls back to the product's.
		Instance instance = RuntimeComponentFactory.createProcess(product, runtimeComponentId, displayName, null, instanceHome, configurationHome);
		runtimeComponents.add(instance);
		return Collections.unmodifiableList(runtimeComponents);
	}

}
