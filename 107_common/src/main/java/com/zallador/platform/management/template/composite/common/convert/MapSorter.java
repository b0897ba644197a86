/*
 * Makes a recursively key-sorted copy of a nested configuration map. Each map, at any depth,
 * becomes a TreeMap ordered by COMPARATOR. Lists whose first element is a map are rebuilt with
 * each element sorted the same way. Any other value, including a list of scalars, is kept as the
 * same object. Each call to sort rebuilds the copy from the wrapped map.
 */
package com.zallador.platform.management.template.composite.common.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MapSorter {

    private final Map<String, ?> configurationData;

    MapSorter(Map<String, ?> configurationData) {
        this.configurationData = configurationData;
    }

    TreeMap<String, Object> sort() {
        return sortConfiguration(this.configurationData);
    }

    private TreeMap<String, Object> sortConfiguration(final Map<String, ?> configuration) {
        TreeMap<String, Object> sortedConfigurationData = new TreeMap<>(COMPARATOR);
        for (Map.Entry<String, ?> entry : configuration.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // Nested maps recurse through handle(Map) back into sortConfiguration, so sorting
            // reaches every depth.
            if (value instanceof Map<?, ?>) {
                value = this.handle((Map) value);
            } else if (value instanceof List) {
                value = this.handle((List) value);
            }
            sortedConfigurationData.put(key, value);
        }

        return sortedConfigurationData;
    }

    private Collection handle(List configuration) {
        // Only the first element decides how the list is handled. An empty list, or one that
        // starts with a non-map, is returned as is.
        Object firstValue = configuration.isEmpty() ? null : configuration.get(0);
        if (firstValue instanceof Map) {
            Collection<Map<String, ?>> objects = new ArrayList<>(configuration.size());
            for (Object c : configuration) {
                objects.add(this.handle((Map<String, ?>) c));
            }
            return objects;
        } else {
            return configuration;
        }
    }

    private TreeMap<String, ?> handle(Map<String, ?> configuration) {
        return sortConfiguration(configuration);
    }

    // Keys starting with "@" come first, the rest in natural order.
    private static final Comparator<String> COMPARATOR = (o1, o2) -> {
        // Example: keys "b", "@type", "a", "@id" order as "@id", "@type", "a", "b".
        final String specialCharacter = "@";
        if (o1.startsWith(specialCharacter)) {
            return o2.startsWith(specialCharacter) ? o1.compareTo(o2) : -1;
        } else if (o2.startsWith(specialCharacter)) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    };
}
