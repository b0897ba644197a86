/*
 * Returns every namespace held by the registry, as Namespace objects, from getNamespaces.
 */
package com.zallador.platform.lar.api.management.namespace;

import com.zallador.platform.lar.api.common.AbstractNamespaceOperationBuilder;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.util.List;

/** Namespace list builder. */
public class NamespaceListBuilder<T>
    extends AbstractNamespaceOperationBuilder<T, List<Namespace<T>>> {
  public NamespaceListBuilder(Registry<T> registry) {
    // Listing needs no namespace name, so the base field is set to null and never read.
    super(registry, null);
  }

  /** Lists namespaces. */
  public List<Namespace<T>> execute() throws IOException {
    return this.registry.getNamespaces();
  }
}
