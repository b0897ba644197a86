/*
 * Removes one named asset, or a map of assets, through the registry's safe removal calls, passing
 * along the solution ID, commit message and exclusions set through the inherited fluent setters.
 * Each constructor registers this instance with setBuilder so that those setters return it for
 * chaining. Call the setters before execute(), because values set afterwards are not used by that
 * call.
 */
package com.zallador.platform.lar.api.management.asset;

import com.zallador.platform.lar.api.common.TraceableOperationBuilder;
import com.zallador.platform.registry.AssetRemovalException;
import com.zallador.platform.registry.Registry;

import java.util.List;
import java.util.Map;

/** Asset remove builder. */
public class AssetRemoveBuilder<T> extends TraceableOperationBuilder<AssetRemoveBuilder<T>> {
  private Registry<T> registry;
  private String assetName;
  private String namespace;

  private Map<String, List<String>> assets;

  public AssetRemoveBuilder(Registry<T> registry, String namespace, String assetName) {
    this.registry = registry;
    this.namespace = namespace;
    this.assetName = assetName;
    // Without this call, the inherited setters would return null and chaining would break.
    super.setBuilder(this);
  }

  public AssetRemoveBuilder(Registry<T> registry, Map<String, List<String>> assets) {
    this.registry = registry;
    this.assets = assets;
    super.setBuilder(this);
  }

  /** Removes asset. */
  public Void execute() throws AssetRemovalException {
    if (assets == null) {
      registry.removeAssetSafely(assetName, namespace, exclusions, solutionId, commitMessage);
      return null;
    }
    registry.removeAssetsSafely(assets, exclusions, solutionId, commitMessage);
    return null;
  }
}
