/*
 * Builds the service-registry key for a monitoring service from its properties: the
 * "runtimeComponentId" and "category" values are joined into one key, which createKeys returns as
 * a single-element unmodifiable collection.
 */
package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.component.ServiceRegistryKeyProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class BasicMonitoringStateKeyProvider implements
        ServiceRegistryKeyProvider {

    public static final String RUNTIME_COMPONENT_CATEGORY_ID_PROPERTY = "category";

    @Override
    public Collection<String> createKeys(Map<String, String> serviceProperties) {
        return Collections.unmodifiableCollection(Arrays
                .asList(createUniqueId(serviceProperties)));
    }

    private String createUniqueId(Map<String, String> serviceProperties) {
        String componentId = serviceProperties
                .get("runtimeComponentId");
        String category = serviceProperties
                .get(RUNTIME_COMPONENT_CATEGORY_ID_PROPERTY);
        return createUniqueId(componentId, category);
    }

    public String createUniqueId(String componentId, String category) {
        // If either part is missing the key is null, and createKeys then returns a collection
        // holding that one null element.
        if (null == componentId || null == category) {
            return null;
        }
        // The parts are joined with no separator, so component "comp1" with category "cpu" gives
        // the key "comp1cpu".
        StringBuilder uniqueId = new StringBuilder();
        uniqueId.append(componentId);
        uniqueId.append(category);
        return uniqueId.toString();
    }

}
