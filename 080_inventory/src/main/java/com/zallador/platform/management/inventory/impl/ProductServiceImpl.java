/*
 * Serves installed products from a map that is filled on first use by the OSGi-bound
 * ProductFactory and emptied by updateCache. Every access to the cache locks the map itself, so
 * lookups and invalidation do not interleave.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.exceptions.InvalidProductException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.ProductService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

@Component(service = ProductService.class)
public class ProductServiceImpl implements ProductService {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(ProductServiceImpl.class);
	/**
	 * Keyed by product id. An empty map means "not loaded", so a factory that returns nothing is
	 * queried again on every call.
	 */
	private final Map<String, ProductEx> cachedProducts = new HashMap<>();
	private final AtomicReference<ProductFactory> productFactoryRef = new AtomicReference<>();

	/**
	 * Linear search over the snapshot. A productId that matches nothing, including null, ends in
	 * InvalidProductException.
	 */
	@Override
	public ProductEx getInstalledProduct(String productId) throws PlatformManagerException {
		final Collection<ProductEx> installedProducts = getInstalledProducts();

		for (ProductEx product : installedProducts) {
			if (product.getId().equals(productId)) {
				return product;
			}
		}

		throw new InvalidProductException(productId);
	}

	@Override
	public Collection<ProductEx> getInstalledProducts() {
		synchronized (this.cachedProducts) {
			if (this.cachedProducts.isEmpty()) {
				ProductFactory productFactory = this.productFactoryRef.get();
				logger.debug("No cached Products. Retrieving from factory {}", productFactory.getClass().getName());
				// The factory runs while the lock is held, so concurrent callers wait through any
				// installer retries in createProducts.
				this.cachedProducts.putAll(productFactory.createProducts());
				logger.debug("Filled cache with Products: {}", this.cachedProducts.keySet());
			}
			// Returns a copy, so a later cache clear does not change what the caller holds.
			return Collections.unmodifiableCollection(new ArrayList<>(this.cachedProducts.values()));
		}
	}

	/**
	 * Clears the reference only if it still holds this factory.
	 */
	public void unsetProductFactory(ProductFactory productFactory) {
		this.productFactoryRef.compareAndSet(productFactory, null);
	}

	@Reference(unbind = "unsetProductFactory")
	public void setProductFactory(ProductFactory productFactory) {
		this.productFactoryRef.set(productFactory);
	}

	/**
	 * The properties are not read. Clearing the map makes the next getInstalledProducts rebuild it
	 * from the factory.
	 */
	@Override
	public void updateCache(Map<String, String> properties) {
		synchronized (this.cachedProducts) {
			this.cachedProducts.clear();
		}
	}

}
