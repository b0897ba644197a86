/*
 * Checks how ArgumentParser turns comma-separated request arguments into artifact collections.
 */
package com.zallador.platform.management.provisioning.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.common.repository.Artifact;

class ArgumentParserTest {

    @Test
    void artifactsAreSplitIntoIdAndVersion() {
        // Each item is split at the underscore into id and version: "PRD_10.15" gives id PRD and
        // version 10.15.
        Set<Artifact> artifacts = ArgumentParser.toArtifactCollection("PRD_10.15,OTHER_1.0");
        assertEquals(Set.of("PRD:10.15", "OTHER:1.0"),
                artifacts.stream().map(a -> a.getId() + ":" + a.getVersion()).collect(Collectors.toSet()));
        // A null argument yields an empty collection rather than an exception.
        assertTrue(ArgumentParser.toArtifactCollection(null).isEmpty());
    }

    @Test
    void inventoryArtifactsByType() {
        // The argument "product" is accepted, and each comma-separated name gives one artifact.
        assertEquals(2, ArgumentParser.toInventoryArtifactCollection("A,B", "product").size());
        // An empty string gives no artifacts, here with the type "fix".
        assertTrue(ArgumentParser.toInventoryArtifactCollection("", "fix").isEmpty());
        // A type outside the accepted ones, such as "bundle", is rejected even for a valid id.
        assertThrows(IllegalArgumentException.class, () -> ArgumentParser.toInventoryArtifactCollection("A", "bundle"));
    }
}
