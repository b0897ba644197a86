package com.zallador.plm.sd.repository;

import java.net.URI;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

/** Stand-in for the installer's com.zallador.plm.sd.repository.ProductRepositoryService: makes repository descriptors. */
@Component(service = ProductRepositoryService.class)
public class ProductRepositoryService {

    public ProductRepositoryDescriptor createDescriptor(String name, URI location, Map<?, ?> properties) {
        return new ProductRepositoryDescriptor(name, location, null, properties, false);
    }

    public ProductRepositoryDescriptor createDescriptor(String name, URI location, String platform, Map<?, ?> properties)
            throws java.io.IOException {
        return new ProductRepositoryDescriptor(name, location, platform, properties, false);
    }
}
