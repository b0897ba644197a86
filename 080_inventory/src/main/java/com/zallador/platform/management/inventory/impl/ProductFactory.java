/*
 * Supplies installed products keyed by id; ProductFactoryImpl builds them from installer metadata.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.inventory.spi.ProductEx;

import java.util.Map;

public interface ProductFactory {

	Map<String, ProductEx> createProducts();
}
