/*
 * Turns comma-separated request parameters into sets of strings, artifacts, languages or inventory
 * DTOs for the provisioning callers. Parts are split on a bare comma without trimming, so "a, b"
 * gives "a" and " b", and each result is a new HashSet.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to parse parameters into different collection types.
 */
public final class ArgumentParser {

  /**
   * An empty string splits into one empty part, so it yields one Artifact built from "" instead of
   * an empty set.
   */
  public static Set<Artifact> toArtifactCollection(final String args) {
    final Set<Artifact> artifacts = new HashSet<>();

    if (args != null) {
      final String[] parts = args.split(",");

      for (final String part : parts) {
        artifacts.add(new Artifact(part));
      }
    }

    return artifacts;
  }

  public static Set<Language> toLanguagesCollection(final String args) {
    final Set<Language> languages = new HashSet<>();

    if (args != null) {
      final String[] parts = args.split(",");

      for (final String part : parts) {
        languages.add(new Language(part));
      }
    }

    return languages;
  }

  /**
   * Keeps the raw parts as strings; split drops trailing empty parts, so "a,b," gives {a, b},
   * while "a,,b" keeps an empty string.
   */
  public static Set<String> toSet(final String args) {
    final Set<String> argsSet = new HashSet<>();

    if (args != null) {
      final String[] parts = args.split(",");

      for (final String part : parts) {
        argsSet.add(part);
      }
    }
    return argsSet;
  }

  /**
   * Chooses the DTO kind by an exact, case-sensitive match of type; any other type, including
   * null, throws IllegalArgumentException even when args is null.
   */
  public static Set<InventoryArtifact> toInventoryArtifactCollection(
      String args, final String type) {

    if ("product".equals(type)) {
      return toProductCollection(args);
    } else if ("fix".equals(type)) {
      return toFixCollection(args);
    }

    throw new IllegalArgumentException("Unrecognized artifact type: " + type);
  }

  private static Set<InventoryArtifact> toFixCollection(final String args) {
    final Set<InventoryArtifact> artifacts = new HashSet<>();

    // Unlike the Artifact, Language and string parsers, an empty string also returns an empty set
    // here, which the uninstall callers read as "use everything installed".
    if (args == null || 0 == args.length()) {
      return artifacts;
    }

    final String[] parts = args.split(",");

    for (final String part : parts) {
      final FixDTO fix = new FixDTO();

      fix.setId(part);
      artifacts.add(fix);
    }

    return artifacts;
  }

  private static Set<InventoryArtifact> toProductCollection(final String args) {
    final Set<InventoryArtifact> artifacts = new HashSet<>();

    if (args == null || 0 == args.length()) {
      return artifacts;
    }

    final String[] parts = args.split(",");

    for (final String part : parts) {
      final ProductDTO prod = new ProductDTO();

      prod.setId(part);
      artifacts.add(prod);
    }

    return artifacts;
  }

  public static Collection<String> toStringCollection(final String args) {
    final HashSet<String> strings = new HashSet<>();
    // Requires non-null args; a null value fails in split with a NullPointerException.
    final String[] parts = args.split(",");
    for (final String part : parts) {
      strings.add(part);
    }
    return strings;
  }

}
