package com.zallador.platform.management.administration.impl;

import com.zallador.platform.management.common.component.ServiceRegistryKeyProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * This key provider only supports full matching. Any matching key can contain many properties.
 */
public class AdministrationKeyProvider implements ServiceRegistryKeyProvider {

    private String[] propertyNames;

    /**
     * Creates a key provider which only produces *full* keys. Meaning, it produces exactly one key -
     * the key which contains all properties in the order specified in the parameter.
     *
     * @param propertyNames the names of the properties being used for generating keys
     */
    public AdministrationKeyProvider(String... propertyNames) {
        this.propertyNames = propertyNames;
    }

    @Override
    public Collection<String> createKeys(Map<String, String> properties) {
        // Produces exactly one key, so components match only when all properties are equal.
        return Collections.unmodifiableCollection(Arrays.asList(createUniqueId(properties)));
    }

    private String createUniqueId(Map<String, String> properties) {
        StringBuilder sb = new StringBuilder();
        for (String propertyName : propertyNames) {
            String propertyValue = properties.get(propertyName);
            if (propertyValue == null) {
                // addAdministrationSpi catches this and logs it without rethrowing.
                throw new IllegalArgumentException("ServiceComponent is missing property: " + propertyName + ". Mandatory properties: " + Arrays.toString(propertyNames));
            }
            // Order follows the constructor arguments. For productId "p1" and namespace "ns" the
            // key is "productId=p1:namespace=ns:".
            sb.append(propertyName).append('=').append(propertyValue).append(':');
        }
        return sb.toString();
    }
}
