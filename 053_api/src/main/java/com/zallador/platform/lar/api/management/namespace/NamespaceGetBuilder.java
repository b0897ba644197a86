/*
 * Looks up one namespace by name and returns the Namespace that the registry's getNamespace gives
 * for it; the constructor only stores the inputs, and nothing is read until execute() runs.
 */
package com.zallador.platform.lar.api.management.namespace;

import com.zallador.platform.lar.api.common.AbstractNamespaceOperationBuilder;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Namespace get builder. */
public class NamespaceGetBuilder<T> extends AbstractNamespaceOperationBuilder<T, Namespace<T>> {
  public NamespaceGetBuilder(Registry<T> registry, String namespace) {
    super(registry, namespace);
  }

  /** Gets namespace. */
  public Namespace<T> execute() throws IOException {
    return registry.getNamespace(namespace);
  }
}
