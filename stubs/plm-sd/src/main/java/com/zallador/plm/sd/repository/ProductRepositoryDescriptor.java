package com.zallador.plm.sd.repository;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for com.zallador.plm.sd.repository.ProductRepositoryDescriptor: name, location and platform of a repository. */
public class ProductRepositoryDescriptor {

    private final String name;
    private final URI location;
    private final String platform;
    private final Map<String, String> properties = new HashMap<>();
    private final boolean production;

    public ProductRepositoryDescriptor(String name, URI location, String platform, Map<?, ?> properties, boolean production) {
        this.name = name;
        this.location = location;
        this.platform = platform;
        if (properties != null) {
            properties.forEach((k, v) -> this.properties.put(String.valueOf(k), String.valueOf(v)));
        }
        this.production = production;
    }

    public String getName() {
        return name;
    }

    public URI getLocation() {
        return location;
    }

    /** The platform whose products the repository is loaded for; null for all. */
    public String getPlatform() {
        return platform;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean isProduction() {
        return production;
    }
}
