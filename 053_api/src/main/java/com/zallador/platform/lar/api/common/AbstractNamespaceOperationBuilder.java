/*
 * Base for namespace operations: subclasses keep the registry and namespace given at construction
 * and make their one registry call in execute(); the listing builders pass a null namespace.
 */
package com.zallador.platform.lar.api.common;

import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Abstract namespace operation builder. */
public abstract class AbstractNamespaceOperationBuilder<T, R> {
  protected Registry<T> registry;
  protected String namespace;

  public AbstractNamespaceOperationBuilder(Registry<T> registry, String namespace) {
    this.registry = registry;
    this.namespace = namespace;
  }

  /** Executes the namespace operation. */
  public abstract R execute() throws IOException;
}
