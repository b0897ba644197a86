/*
 * Creates a namespace with the given name and returns the Namespace object that the registry's
 * createNamespace produces for it. It holds no state of its own, so all its inputs come through
 * the base constructor.
 */
package com.zallador.platform.lar.api.management.namespace;

import com.zallador.platform.lar.api.common.AbstractNamespaceOperationBuilder;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Namespace add builder. */
public class NamespaceAddBuilder<T> extends AbstractNamespaceOperationBuilder<T, Namespace<T>> {
  public NamespaceAddBuilder(Registry<T> registry, String namespace) {
    super(registry, namespace);
  }

  /** Creates namespace. */
  public Namespace<T> execute() throws IOException {
    return registry.createNamespace(namespace);
  }
}
