/*
 * Tests ServiceRegistryImpl with the runtimeComponentId property as its key. Lookups by id return
 * exact registrations ahead of wildcard ones. Removal matches by service and by property content.
 * Lookups by property map rank exact matches before wildcards. Lookups with a matcher and a
 * comparator keep services that compare equal. The helpers rc and ds build the registration
 * properties.
 */
package com.zallador.platform.management.common.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ServiceRegistryImplTest {

    private static Map<String, String> rc(String id) {
        return Map.of("runtimeComponentId", id);
    }

    /**
     * The raw cast is needed because a String[] value does not fit Map<String, String>. Each call
     * builds a new array, so two calls give maps with equal content but different arrays, which
     * ServiceComponent.equals compares with deepEquals.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Map<String, String> ds(String id) {
        return (Map) Map.of("runtimeComponentId", id, "objectClass", new String[] { "java.lang.String" });
    }

    @Test
    void exactKeyAndMatchingWildcardsAreFoundExactFirst() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        registry.add("exact", rc("OSGI-SPM"));
        registry.add("wildcard", rc("OSGI-*"));
        registry.add("other", rc("NUM-*"));

        // "OSGI-SPM" matches the exact key and "OSGI-*" but not "NUM-*", and the exact
        // registration comes first.
        assertEquals(List.of("exact", "wildcard"), List.copyOf(registry.findServices("OSGI-SPM")));
        assertEquals(List.of("wildcard"), List.copyOf(registry.findServices("OSGI-CTP")));
        assertTrue(registry.findServices("IS-default").isEmpty());
    }

    @Test
    void removeTakesOnlyTheServiceRegisteredWithTheseProperties() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        // A comma-separated value registers the service under both ids, as the lookups below show.
        registry.add("a", ds("OSGI-SPM,OSGI-CTP"));
        registry.add("b", ds("OSGI-SPM"));

        // DS hands the remove method a new map with new arrays
        registry.remove("a", ds("OSGI-SPM,OSGI-CTP"));

        // The new map and array still identify "a", so it is gone under both ids while "b" stays.
        assertEquals(List.of("b"), List.copyOf(registry.findServices("OSGI-SPM")));
        assertTrue(registry.findServices("OSGI-CTP").isEmpty());
    }

    @Test
    void filterRanksExactMatchesBeforeWildcardMatches() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        // "*" matches any runtime component id.
        registry.add("any", Map.of("runtimeComponentId", "*", "configurationTypeId", "COMMON-PORTS"));
        registry.add("osgi", Map.of("runtimeComponentId", "OSGI-*", "configurationTypeId", "COMMON-PORTS"));
        registry.add("spm", Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-PORTS"));
        registry.add("logs", Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-LOG"));

        // "logs" is left out because its configurationTypeId differs. The remaining three are
        // ordered exact id, then the "OSGI-*" prefix, then "*".
        assertEquals(List.of("spm", "osgi", "any"),
                List.copyOf(registry.findServices(Map.of("runtimeComponentId", "OSGI-SPM", "configurationTypeId", "COMMON-PORTS"))));
    }

    @Test
    void sortedMatcherLookupKeepsEquallyRankedServices() {
        ServiceRegistryImpl<String> registry = new ServiceRegistryImpl<>(new SimpleKeyProvider("runtimeComponentId"));
        registry.add("a", Map.of("runtimeComponentId", "OSGI-A", "priority", "1"));
        registry.add("b", Map.of("runtimeComponentId", "OSGI-B", "priority", "1"));

        // Both services have priority "1", so this comparator returns 0 for them.
        Comparator<ServiceComponent<String>> byPriority = Comparator.comparing(c -> c.getProperties().get("priority"));
        // Compared as a set, because the order between the tied services is not defined. Both must
        // still be present despite the tie.
        assertEquals(Set.of("a", "b"), Set.copyOf(registry.findServices(c -> true, byPriority)));
    }
}
