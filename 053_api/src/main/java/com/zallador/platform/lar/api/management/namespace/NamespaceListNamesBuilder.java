/*
 * Returns the names of all namespaces, as strings, from the registry's getNamespaceNames; the base
 * namespace field is passed null because no single namespace is involved.
 */
package com.zallador.platform.lar.api.management.namespace;

import com.zallador.platform.lar.api.common.AbstractNamespaceOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.util.List;

/** Namespace list names builder. */
public class NamespaceListNamesBuilder<T> extends AbstractNamespaceOperationBuilder<T, List<String>> {
  public NamespaceListNamesBuilder(Registry<T> registry) {
    super(registry, null);
  }

  /** Lists namespace names. */
  public List<String> execute() throws IOException {
    return this.registry.getNamespaceNames();
  }
}
