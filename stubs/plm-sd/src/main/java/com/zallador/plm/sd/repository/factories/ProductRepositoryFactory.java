package com.zallador.plm.sd.repository.factories;

import java.net.URI;
import java.util.Map;

import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;

/** Stand-in for com.zallador.plm.sd.repository.factories.ProductRepositoryFactory. */
public final class ProductRepositoryFactory {

    private ProductRepositoryFactory() {
    }

    public static ProductRepositoryDescriptor newProductRepositoryDescriptor(URI location, String name, Map<?, ?> properties,
            boolean production, boolean local) throws java.net.URISyntaxException, java.io.IOException {
        return new ProductRepositoryDescriptor(name, location, null, properties, production);
    }
}
