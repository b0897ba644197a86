package com.zallador.platform.management.inventory.spi;

import com.zallador.platform.management.common.inventory.RuntimeComponent;

/**
 * A {@link RuntimeComponent} that provides access to its {@link ProductEx}.
 */
public interface RuntimeComponentEx extends RuntimeComponent {
	
	/**
	 * May be null for a RuntimeComponentImpl built directly with no product. The factory methods
	 * always reject null.
	 */
	ProductEx getProduct();

}
