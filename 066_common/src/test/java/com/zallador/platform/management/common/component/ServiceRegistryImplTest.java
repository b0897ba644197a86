package com.zallador.platform.management.common.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceRegistryImplTest {

    private static Map<String, String> rc(String id) {
        return Map.of("runtimeComponentId", id);
    }

    @Test
    void exactKeyAndMatchingWildcardsAreFoundExactFirst() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        registry.add("exact", rc("OSGI-SPM"));
        registry.add("wildcard", rc("OSGI-*"));
        registry.add("other", rc("NUM-*"));

        assertEquals(List.of("exact", "wildcard"), List.copyOf(registry.findServices("OSGI-SPM")));
        assertEquals(List.of("wildcard"), List.copyOf(registry.findServices("OSGI-CTP")));
        assertTrue(registry.findServices("IS-default").isEmpty());
    }

    @Test
    void removeTakesOnlyTheServiceRegisteredWithTheseProperties() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        registry.add("a", rc("OSGI-SPM,OSGI-CTP"));
        registry.add("b", rc("OSGI-SPM"));

        registry.remove("a", rc("OSGI-SPM,OSGI-CTP"));

        assertEquals(List.of("b"), List.copyOf(registry.findServices("OSGI-SPM")));
        assertTrue(registry.findServices("OSGI-CTP").isEmpty());
    }

    @Test
    void filterRanksExactMatchesBeforeWildcardMatches() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        registry.add("any", Map.of("runtimeComponentId", "*", "configurationTypeId", "COMMON-PORTS"));
        registry.add("osgi", Map.of("runtimeComponentId", "OSGI-*", "configurationTypeId", "COMMON-PORTS"));
        registry.add("spm", Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-PORTS"));
        registry.add("logs", Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-LOG"));

        assertEquals(List.of("spm", "osgi", "any"),
                List.copyOf(registry.findServices(Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-PORTS"))));
    }
}
