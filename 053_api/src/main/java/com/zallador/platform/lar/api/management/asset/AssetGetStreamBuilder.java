/*
 * Opens one named asset in a namespace as an InputStream through the registry's getAssetAsStream;
 * it differs from the binary builder only in the registry method it calls.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.AbstractAssetOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.io.InputStream;

/** Asset get stream builder. */
public class AssetGetStreamBuilder<T> extends AbstractAssetOperationBuilder<T, InputStream> {
  private String assetName;

  public AssetGetStreamBuilder(Registry<T> registry, String namespace, String assetName) {
    super(registry, namespace);
    this.assetName = assetName;
  }

  /** Gets asset input stream. */
  public InputStream execute() throws IOException {
    return registry.getAssetAsStream(assetName, namespace);
  }
}
