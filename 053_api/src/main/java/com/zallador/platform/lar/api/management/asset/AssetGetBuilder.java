/*
 * Reads one asset, typed as the registry's element type, by its name within a namespace; execute()
 * delegates to the registry's getAsset each time it is called.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.AbstractAssetOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;

/** Asset get builder. */
public class AssetGetBuilder<T> extends AbstractAssetOperationBuilder<T, T> {
  private String assetName;

  public AssetGetBuilder(Registry<T> registry, String namespace, String assetName) {
    super(registry, namespace);
    this.assetName = assetName;
  }

  /** Gets asset. */
  public T execute() throws IOException {
    return registry.getAsset(assetName, namespace);
  }
}
