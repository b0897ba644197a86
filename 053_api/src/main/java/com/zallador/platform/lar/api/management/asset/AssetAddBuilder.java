/*
 * Adds one asset object to a named namespace: the constructor captures the registry, namespace and
 * asset, and execute() passes them to the registry's addAsset.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.AbstractAssetOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Asset add builder. */
public class AssetAddBuilder<T> extends AbstractAssetOperationBuilder<T, Void> {
  protected T asset;

  public AssetAddBuilder(Registry<T> registry, String namespace, T asset) {
    super(registry, namespace);
    this.asset = asset;
  }

  /** Adds asset. */
  public Void execute() throws IOException {
    registry.addAsset(namespace, asset);
    return null;
  }
}
