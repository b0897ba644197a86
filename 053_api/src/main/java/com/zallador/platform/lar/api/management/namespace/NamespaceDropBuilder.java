/*
 * Deletes a namespace through the registry's removeNamespace, optionally forced; force(boolean)
 * can be chained before execute() to set the flag.
 */
package com.zallador.platform.lar.api.management.namespace;

import com.zallador.platform.lar.api.common.AbstractNamespaceOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Namespace drop builder. */
public class NamespaceDropBuilder<T> extends AbstractNamespaceOperationBuilder<T, Void> {
  /** Force removal flag. */
  private boolean force;

  public NamespaceDropBuilder(Registry<T> registry, String namespace) {
    super(registry, namespace);
  }

  /** Sets removal force flag. */
  public NamespaceDropBuilder<T> force(boolean force) {
    this.force = force;
    return this;
  }

  /** Drops namespace. */
  public Void execute() throws IOException {
    // force is false unless force(true) was called, because a boolean field starts as false.
    registry.removeNamespace(namespace, force);
    return null;
  }
}
