/*
 * Adds two strings, the parent installation proxy id and the product display name, to a runtime
 * component describing a wrapped installation.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.ProxyInstallationRuntimeComponentEx;

/**
 * A specialized {@link RuntimeComponentImpl} implementation for a
 * wrapped installation, which provides basic information about
 * that installation.
 */
@SuppressWarnings("restriction")
public class ProxyInstallationRuntimeComponentImpl extends RuntimeComponentImpl implements ProxyInstallationRuntimeComponentEx {
	private String parentInstallationProxyId;
	private String productDisplayName;

	public ProxyInstallationRuntimeComponentImpl(final ProductEx product, final String id, final String displayName, final Category category,
			final String parentInstallationProxyId, final String productDisplayName) {
		// The last superclass argument is always an empty string for this type. The two extra
		// values are stored as given, and nothing in this class changes them afterwards.
		super(product, id, displayName, category, "");
		this.parentInstallationProxyId = parentInstallationProxyId;
		this.productDisplayName = productDisplayName;
	}

	@Override
	public String getParentInstallationProxyId() {
		return this.parentInstallationProxyId;
	}

	@Override
	public String getProductDisplayName() {
		return this.productDisplayName;
	}
}
