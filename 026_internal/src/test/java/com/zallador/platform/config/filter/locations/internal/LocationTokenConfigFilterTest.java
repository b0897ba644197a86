/*
 * Checks that the location filter takes the resolver's answers: a key whose answer is a key and a
 * value is replaced by that entry, and a key whose answer carries an exception keeps its original
 * entry.
 */
package com.zallador.platform.config.filter.locations.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.config.filter.TokenResolver;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.junit.jupiter.api.Test;

class LocationTokenConfigFilterTest {

    @Test
    void resolvedEntriesReplaceTheTokensAndFailedOnesStay() {
        // The resolver accepts every map and entry and returns fixed answers: "@path.dir" becomes
        // dir=/opt/x, while "@url.bad" gets a null key and an exception as its value.
        TokenResolver resolver = new TokenResolver() {
            public boolean canResolve(Map<String, Object> props) {
                return true;
            }

            public boolean canResolve(Entry<String, Object> entry) {
                return true;
            }

            public Map<String, Entry<String, Object>> resolve(Map<String, Object> props) {
                return Map.of("@path.dir", new SimpleImmutableEntry<>("dir", "/opt/x"),
                        "@url.bad", new SimpleImmutableEntry<>(null, new IllegalArgumentException("no location")));
            }
        };
        Map<String, Object> config = new HashMap<>(Map.of("@path.dir", "@loc:x", "@url.bad", "@nowhere", "k", "v"));
        new LocationTokenConfigFilter(resolver).modifyConfiguration(config);
        // Trace: "@path.dir" is removed and dir=/opt/x is added, "@url.bad" keeps "@nowhere", and
        // the untouched k=v stays.
        assertEquals(Map.of("dir", "/opt/x", "@url.bad", "@nowhere", "k", "v"), config);
    }
}
