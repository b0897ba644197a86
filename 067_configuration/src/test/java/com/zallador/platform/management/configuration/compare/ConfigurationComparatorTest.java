/*
 * Checks ConfigurationComparator on two kinds of input. Properties are compared key by key into
 * created, updated and deleted entries, and plain strings are treated as one whole value. Results
 * are flattened into sorted maps so they can be compared with Map.of.
 */
package com.zallador.platform.management.configuration.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResultEntry;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class ConfigurationComparatorTest {

    /**
     * Copies the entries into a TreeMap of key to value, and a repeated key keeps only its last
     * value.
     */
    private static Map<String, String> map(Collection<ConfigurationUpdateResultEntry> entries) {
        Map<String, String> map = new TreeMap<>();
        entries.forEach(e -> map.put(e.getKey(), e.getValue()));
        return map;
    }

    /**
     * Builds Properties from alternating key and value arguments, so an odd count fails with
     * ArrayIndexOutOfBoundsException on the missing last value.
     */
    private static Properties props(String... keyValues) {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return props;
    }

    @Test
    void propertiesGiveCreatedUpdatedAndDeletedKeys() throws Exception {
        // From old to new: port goes from 80 to 8080 and is updated with the new value, host stays
        // a and is reported nowhere, old is only in the first and is deleted with x, and new is
        // only in the second and is created with y.
        ConfigurationUpdateResult result = new ConfigurationComparator(null)
                .compare(props("port", "80", "host", "a", "old", "x"), props("port", "8080", "host", "a", "new", "y"));
        assertEquals(Map.of("port", "8080"), map(result.getUpdated()));
        assertEquals(Map.of("new", "y"), map(result.getCreated()));
        assertEquals(Map.of("old", "x"), map(result.getDeleted()));
    }

    @Test
    void textIsOneValue() throws Exception {
        // A string compare yields a single updated entry keyed configuration that holds the new
        // text.
        ConfigurationUpdateResult changed = new ConfigurationComparator(null).compare("a=1", "a=2");
        assertEquals(Map.of("configuration", "a=2"), map(changed.getUpdated()));
        ConfigurationUpdateResult same = new ConfigurationComparator(null).compare("a=1", "a=1");
        // Equal strings must give all three collections empty.
        assertTrue(same.getUpdated().isEmpty() && same.getCreated().isEmpty() && same.getDeleted().isEmpty());
    }
}
