package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.io.File;

/**
 * This representation of OSGi profile.
 * <p>
 * <a href="https://wiki.eclipse.org/Equinox/p2/Terminology#Profile">OSGi Profile</a>
 * <p>
 * Identity, name, category and runtime parent come from the wrapped {@link RuntimeComponentEx}; the product is the wrapped {@link ProductEx}.
 */
public class OsgiProfile implements Instance {

	/**
	 * Identity, display name, category and runtime parent are all read from this component, so two
	 * profiles that wrap equal components are equal even when their names, homes or products
	 * differ.
	 */
	private final RuntimeComponentEx wrappedRuntimeComponent;
	private final ProductEx wrappedProduct;
	/**
	 * Set only by the constructor; this class has no setter for these three fields.
	 */
	private String instanceName;
	private File instanceHome;
	private File configurationHome;

	public OsgiProfile(RuntimeComponentEx wrappedRuntimeComponent, ProductEx wrappedProduct, String instanceName, File instanceHome, File configurationHome) {
		this.wrappedRuntimeComponent = wrappedRuntimeComponent;
		this.wrappedProduct = wrappedProduct;
		this.instanceName = instanceName;
		this.instanceHome = instanceHome;
		this.configurationHome = configurationHome;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return wrappedRuntimeComponent.getId();
	}

	/**
	 * @return the displayName
	 */
	@Override
	public String getDisplayName() {
		return wrappedRuntimeComponent.getDisplayName();
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		// Reads the id of the wrapped product, so this method and toString throw a
		// NullPointerException when the product is null.
		return getProduct().getId();
	}

	/**
	 * @return the category
	 */
	@Override
	public Category getCategory() {
		return wrappedRuntimeComponent.getCategory();
	}

	/**
	 * @return the runtimeParentId
	 */
	@Override
	public String getRuntimeParentId() {
		return wrappedRuntimeComponent.getRuntimeParentId();
	}

	/**
	 * @return the product
	 */
	@Override
	public ProductEx getProduct() {
		return wrappedProduct;
	}

	/**
	 * @return the instanceName
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * @return the instanceHome
	 */
	@Override
	public File getInstanceHome() {
		return instanceHome;
	}

	/**
	 * @return the configurationHome
	 */
	public File getConfigurationHome() {
		return configurationHome;
	}

	// Equality and hash are based on the wrapped runtime component only.
	@Override
	public int hashCode() {
		// Hashes the same single field that equality compares, so equal profiles always get equal
		// hash codes.
		return HashTools.getHashCode(wrappedRuntimeComponent);
	}

	@Override
	public boolean equals(Object o) {
		// The cast in isLogicallyEqual is reached only after isSameClass has returned true.
		return EqualityTools.isSameClass(this, o) && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((OsgiProfile) o));
	}

	private boolean isLogicallyEqual(OsgiProfile other) {
		return EqualityTools.nullAgnosticEquals(this.wrappedRuntimeComponent, other.wrappedRuntimeComponent);
	}

	@Override
	public String toString() {
		return String.format("OsgiProfile [id=%s, displayName=%s, productId=%s, category=%s, runtimeParentId=%s]", getId(), getDisplayName(), getProductId(), getCategory(), getRuntimeParentId());
	}
}
