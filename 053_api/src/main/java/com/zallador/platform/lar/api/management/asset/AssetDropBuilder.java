/*
 * Removes assets from a registry either singly, by name and namespace, or in bulk from a map; the
 * constructor used decides which path execute() takes.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.AbstractAssetOperationBuilder;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Asset drop builder. */
public class AssetDropBuilder<T> extends AbstractAssetOperationBuilder<T, Void> {
  private String assetName;
  private Map<String, List<String>> assets;

  public AssetDropBuilder(Registry<T> registry, String namespace, String assetName) {
    super(registry, namespace);
    this.assetName = assetName;
  }

  /**
   * The namespace is null here, because the map alone describes what to remove.
   */
  public AssetDropBuilder(Registry<T> registry, Map<String, List<String>> assets) {
    super(registry, null);
    this.assets = assets;
  }

  /** Drops asset. */
  public Void execute() throws IOException {
    // A null map, including one passed to the bulk constructor, selects single removal;
    // removeAsset takes the name before the namespace.
    if (assets == null) {
      registry.removeAsset(assetName, namespace);
    } else {
      registry.removeAssets(assets);
    }
    return null;
  }
}
