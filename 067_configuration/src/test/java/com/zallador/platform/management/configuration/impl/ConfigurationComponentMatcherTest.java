/*
 * Checks ConfigurationComponentMatcher, which decides whether a configuration manager's service
 * properties fit a wanted runtime component, configuration type and category. Each manager is a
 * ServiceComponent carrying only those three properties.
 */
package com.zallador.platform.management.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigurationComponentMatcherTest {

    /**
     * The service itself is null, so matching is expected to read the properties alone.
     */
    private static ServiceComponent<ConfigurationManager> manager(String rc, String type, String category) {
        Map<String, String> props = new HashMap<>();
        props.put("runtimeComponentId", rc);
        props.put("configurationTypeId", type);
        props.put("category", category);
        return new ServiceComponent<>(null, props);
    }

    @Test
    void matchesByComponentTypeAndCategory() {
        // Expected cases: the type matches without regard to case, and OSGI-* acts as a prefix
        // pattern. A comma list matches when any entry does, and * as the type matches every type.
        // OSGI-SPM-ENGINE does not match OSGI-SPM, so there is no prefix matching without a
        // wildcard.
        ConfigurationComponentMatcher matcher = new ConfigurationComponentMatcher("OSGI-SPM", "COMMON-JAAS-REALMS", "*");
        assertTrue(matcher.matches(manager("OSGI-SPM", "common-jaas-realms", "*")));
        assertTrue(matcher.matches(manager("OSGI-*", "COMMON-JAAS-REALMS", "*")));
        assertTrue(matcher.matches(manager("OSGI-OTHER,OSGI-SPM", "COMMON-JAAS-REALMS", "*")));
        assertTrue(matcher.matches(manager("OSGI-SPM", "*", "*")));
        assertFalse(matcher.matches(manager("OSGI-SPM-ENGINE", "COMMON-JAAS-REALMS", "*")));
        assertFalse(matcher.matches(manager("OSGI-SPM", "COMMON-LOCAL-USERS", "*")));
    }

    @Test
    void categoryMustMatchUnlessWildcard() {
        // A wanted category must equal the manager's category unless the manager declares *.
        ConfigurationComponentMatcher matcher = new ConfigurationComponentMatcher("OSGI-SPM", "*", "LOGGING");
        assertTrue(matcher.matches(manager("OSGI-SPM", "COMMON-LOG4J", "LOGGING")));
        assertTrue(matcher.matches(manager("OSGI-SPM", "COMMON-LOG4J", "*")));
        assertFalse(matcher.matches(manager("OSGI-SPM", "COMMON-PORTS", "PORTS")));
        // A wanted component of * accepts any component id, here ANY.
        assertTrue(new ConfigurationComponentMatcher("*", "COMMON-PORTS", "*").matches(manager("ANY", "COMMON-PORTS", "PORTS")));
    }
}
