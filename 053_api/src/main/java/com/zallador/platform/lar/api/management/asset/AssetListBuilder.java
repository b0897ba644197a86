/*
 * Lists every asset in a namespace by fetching the registry's array and wrapping it as a List.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.AbstractAssetOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Asset list builder. */
public class AssetListBuilder<T> extends AbstractAssetOperationBuilder<T, List<T>> {
  public AssetListBuilder(Registry<T> registry, String namespace) {
    super(registry, namespace);
  }

  /** Gets list of assets. */
  public List<T> execute() throws IOException {
    // Arrays.asList gives a fixed-size view backed by the array, so calling add or remove on the
    // result throws UnsupportedOperationException.
    return Arrays.asList(registry.getAssets(namespace));
  }
}
