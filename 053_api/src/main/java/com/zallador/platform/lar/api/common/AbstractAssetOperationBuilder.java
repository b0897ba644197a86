/*
 * Base for single-shot asset operations: a subclass stores its inputs in the constructor, then
 * execute() makes one call against the held registry and namespace.
 */
package com.zallador.platform.lar.api.common;

import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Abstract asset operation builder. */
public abstract class AbstractAssetOperationBuilder<T, R> {
  protected Registry<T> registry;
  protected String namespace;

  public AbstractAssetOperationBuilder(Registry<T> registry, String namespace) {
    this.registry = registry;
    this.namespace = namespace;
  }

  /** Executes the asset operation. */
  public abstract R execute() throws IOException;
}
