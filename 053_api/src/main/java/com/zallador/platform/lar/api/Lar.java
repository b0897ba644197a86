/*
 * Provides a fluent entry point over a registry layer. Each method checks its arguments up front
 * and then returns a builder that already holds the registry, names or configuration it will act
 * on. A Lar instance carries the services manager and the asset class. The non-static inner
 * builders read these from the enclosing instance, so registry and repository builders reach the
 * manager without being handed it, while asset, namespace and search builders are bound to a
 * Registry passed on each call. Promotion and rollback are fixed to ACDL composite assets whatever
 * T is, and choose their builder by registry type. Bad input surfaces as IllegalArgumentException.
 */
package com.zallador.platform.lar.api;

import com.zallador.platform.lar.api.internal.LarServicesManager;
import com.zallador.platform.lar.api.management.asset.AssetAddBuilder;
import com.zallador.platform.lar.api.management.asset.AssetDropBuilder;
import com.zallador.platform.lar.api.management.asset.AssetGetBinaryBuilder;
import com.zallador.platform.lar.api.management.asset.AssetGetBuilder;
import com.zallador.platform.lar.api.management.asset.AssetGetStreamBuilder;
import com.zallador.platform.lar.api.management.asset.AssetListBuilder;
import com.zallador.platform.lar.api.management.asset.AssetRemoveBuilder;
import com.zallador.platform.lar.api.management.namespace.NamespaceAddBuilder;
import com.zallador.platform.lar.api.management.namespace.NamespaceDropBuilder;
import com.zallador.platform.lar.api.management.namespace.NamespaceGetBuilder;
import com.zallador.platform.lar.api.management.namespace.NamespaceListBuilder;
import com.zallador.platform.lar.api.management.namespace.NamespaceListNamesBuilder;
import com.zallador.platform.lar.api.promotion.AbstractPromotionBuilder;
import com.zallador.platform.lar.api.promotion.AcdlPromotionBuilder;
import com.zallador.platform.lar.api.promotion.AcdlPromotionEvaluationBuilder;
import com.zallador.platform.lar.api.registry.RegistryCreationBuilder;
import com.zallador.platform.lar.api.registry.RegistryDeletionBuilder;
import com.zallador.platform.lar.api.registry.RepositoryCreationBuilder;
import com.zallador.platform.lar.api.registry.RepositoryDeletionBuilder;
import com.zallador.platform.lar.api.rollback.AbstractRollbackBuilder;
import com.zallador.platform.lar.api.rollback.AcdlRollbackBuilder;
import com.zallador.platform.lar.api.rollback.AcdlRollbackEvaluationBuilder;
import com.zallador.platform.lar.api.search.SearcherBuilder;
import com.zallador.platform.lar.promotion.PromotionStatus;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Lar<T> {

  /**
   * Used only when a ManageRegistryBuilder is made, so new registries are created for this asset
   * class.
   */
  private Class<T> assetType;
  /**
   * Read only by the inner registry and repository builders, which pass it to the builders they
   * return.
   */
  private LarServicesManager larServicesManager;

  /**
   * Neither argument is checked here; a null asset type is rejected only later, when
   * manageRegistries constructs its builder.
   */
  public Lar(LarServicesManager larServicesManager, Class<T> assetType) {
    this.larServicesManager = larServicesManager;
    this.assetType = assetType;
  }

  /**
   * A new builder is made on each call, so its null check on the asset type runs every time rather
   * than once.
   */
  public ManageRegistryBuilder manageRegistries() {
    return new ManageRegistryBuilder(assetType);
  }

  /**
   * Needs no asset type, since repository builders work only through the enclosing services
   * manager and properties or names.
   */
  public ManageRepositoryBuilder manageRepositories() {
    return new ManageRepositoryBuilder();
  }

  /**
   * Every asset operation on the returned builder is bound to this one registry, so a null one is
   * refused before any builder exists.
   */
  public ManageAssetsBuilder manageAssets(Registry<T> registry) {
    if (registry == null) {
      throw new IllegalArgumentException("Registry cannot be null");
    }
    return new ManageAssetsBuilder(registry);
  }

  public ManageNamespacesBuilder manageNamespaces(Registry<T> registry) {
    if (registry == null) {
      throw new IllegalArgumentException("Registry cannot be null");
    }
    return new ManageNamespacesBuilder(registry);
  }

  /** Promotes assets or namespaces from source to destination registry. */
  public AbstractPromotionBuilder<AcdlCompositeAsset, PromotionStatus> promote(
      Registry<AcdlCompositeAsset> src, Registry<AcdlCompositeAsset> dst) {
    if (src == null) {
      throw new IllegalArgumentException("Source registry cannot be null");
    }
    if (dst == null) {
      throw new IllegalArgumentException("Destination registry cannot be null");
    }
    // Types must be equal before dispatch, so an ACDL source paired with a destination of another
    // type fails here with the mismatch message.
    if (!src.getType().equals(dst.getType())) {
      throw new IllegalArgumentException("Mismatch source and destination registry types");
    }

    // ACDL is the only supported case; any other shared type reaches the else branch and throws.
    if (src.getType().equals(Registry.Type.ACDL)) {
      return new AcdlPromotionBuilder(src, dst);
    } else {
      throw new IllegalArgumentException("Unsupported promotion for registry type " + src.getType());
    }
  }

  /** Evaluates promotion of assets or namespaces from source to destination registry. */
  public AbstractPromotionBuilder<AcdlCompositeAsset, List<String>> evaluatePromotion(
      Registry<AcdlCompositeAsset> src, Registry<AcdlCompositeAsset> dst) {
    // Same three checks as promote; only the returned builder differs, whose result is a List of
    // strings rather than a PromotionStatus.
    if (src == null) {
      throw new IllegalArgumentException("Source registry cannot be null");
    }
    if (dst == null) {
      throw new IllegalArgumentException("Destination registry cannot be null");
    }
    if (!src.getType().equals(dst.getType())) {
      throw new IllegalArgumentException("Mismatch source and destination registry types");
    }

    if (src.getType().equals(Registry.Type.ACDL)) {
      return new AcdlPromotionEvaluationBuilder(src, dst);
    } else {
      throw new IllegalArgumentException("Unsupported promotion for registry type " + src.getType());
    }
  }

  /** Rollback assets or namespaces to destination registry. */
  public AbstractRollbackBuilder<AcdlCompositeAsset, Void> rollback(Registry<AcdlCompositeAsset> dst) {
    // Rollback takes only a destination, so there is no source to compare and the type check is
    // just the ACDL dispatch.
    if (dst == null) {
      throw new IllegalArgumentException("Destination registry cannot be null");
    }

    if (dst.getType().equals(Registry.Type.ACDL)) {
      return new AcdlRollbackBuilder(dst);
    } else {
      throw new IllegalArgumentException("Unsupported promotion for registry type " + dst.getType());
    }
  }

  /** Evaluates rollback of assets or namespaces to destination registry. */
  public AbstractRollbackBuilder<AcdlCompositeAsset, List<String>> evaluateRollback(Registry<AcdlCompositeAsset> dst) {
    if (dst == null) {
      throw new IllegalArgumentException("Destination registry cannot be null");
    }

    // Mirrors rollback, but returns the evaluation builder, whose result type is a List of strings
    // instead of Void.
    if (dst.getType().equals(Registry.Type.ACDL)) {
      return new AcdlRollbackEvaluationBuilder(dst);
    } else {
      throw new IllegalArgumentException("Unsupported promotion for registry type " + dst.getType());
    }
  }

  /** Searches assets or namespaces that corresponds to search criteria. */
  public SearcherBuilder<T> searcher(Registry<T> registry) {
    // Search is bound to one registry of type T, like asset and namespace management.
    if (registry == null) {
      throw new IllegalArgumentException("Registry cannot be null");
    }
    return new SearcherBuilder<>(registry);
  }

  /**
   * Every string argument to these methods must be non-null and non-empty, so an empty name is
   * refused exactly as null is.
   */
  public class ManageAssetsBuilder {

    private Registry<T> registry;

    ManageAssetsBuilder(Registry<T> registry) {
      this.registry = registry;
    }

    /**
     * The asset object itself is supplied, so no asset name is required, only the target
     * namespace.
     */
    public AssetAddBuilder<T> add(String namespace, T asset) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (asset == null) {
        throw new IllegalArgumentException("Asset cannot be null");
      }
      return new AssetAddBuilder<>(registry, namespace, asset);
    }

    public AssetGetBuilder<T> get(String namespace, String assetName) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (assetName == null || assetName.isEmpty()) {
        throw new IllegalArgumentException("Asset name cannot be null or empty");
      }
      return new AssetGetBuilder<>(registry, namespace, assetName);
    }

    public AssetGetStreamBuilder<T> getStream(String namespace, String assetName) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (assetName == null || assetName.isEmpty()) {
        throw new IllegalArgumentException("Asset name cannot be null or empty");
      }
      return new AssetGetStreamBuilder<>(registry, namespace, assetName);
    }

    public AssetGetBinaryBuilder<T> getBinary(String namespace, String assetName) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (assetName == null || assetName.isEmpty()) {
        throw new IllegalArgumentException("Asset name cannot be null or empty");
      }
      return new AssetGetBinaryBuilder<>(registry, namespace, assetName);
    }

    /**
     * Only a namespace is needed, since listing covers all assets within it.
     */
    public AssetListBuilder<T> list(String namespace) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      return new AssetListBuilder<>(registry, namespace);
    }

    public AssetDropBuilder<T> drop(String namespace, String assetName) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (assetName == null || assetName.isEmpty()) {
        throw new IllegalArgumentException("Asset name cannot be null or empty");
      }
      return new AssetDropBuilder<>(registry, namespace, assetName);
    }

    /**
     * Batch form keyed by namespace, each with a list of asset names; only the map itself is
     * checked for null or no entries, and its keys and lists are passed on as given.
     */
    public AssetDropBuilder<T> drop(Map<String, List<String>> assets) {
      if (assets == null || assets.isEmpty()) {
        throw new IllegalArgumentException("Assets map cannot be null or empty");
      }
      return new AssetDropBuilder<>(registry, assets);
    }

    /**
     * Uses a separate builder from drop but the same argument rules.
     */
    public AssetRemoveBuilder<T> remove(String namespace, String assetName) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      if (assetName == null || assetName.isEmpty()) {
        throw new IllegalArgumentException("Asset name cannot be null or empty");
      }
      return new AssetRemoveBuilder<>(registry, namespace, assetName);
    }

    /**
     * Batch counterpart of remove, with the same map-level check as the batch drop.
     */
    public AssetRemoveBuilder<T> remove(Map<String, List<String>> assets) {
      if (assets == null || assets.isEmpty()) {
        throw new IllegalArgumentException("Assets map cannot be null or empty");
      }
      return new AssetRemoveBuilder<>(registry, assets);
    }
  }

  /**
   * Bound to one registry, like ManageAssetsBuilder; list and listNames take no arguments and so
   * cannot fail in this class.
   */
  public class ManageNamespacesBuilder {

    private Registry<T> registry;

    ManageNamespacesBuilder(Registry<T> registry) {
      this.registry = registry;
    }

    public NamespaceAddBuilder<T> add(String namespace) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      return new NamespaceAddBuilder<>(registry, namespace);
    }

    public NamespaceGetBuilder<T> get(String namespace) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }
      return new NamespaceGetBuilder<>(registry, namespace);
    }

    public NamespaceListBuilder<T> list() {
      return new NamespaceListBuilder<>(registry);
    }

    public NamespaceListNamesBuilder<T> listNames() {
      return new NamespaceListNamesBuilder<>(registry);
    }

    public NamespaceDropBuilder<T> drop(String namespace) {
      if (namespace == null || namespace.isEmpty()) {
        throw new IllegalArgumentException("Namespace cannot be null or empty");
      }

      return new NamespaceDropBuilder<>(registry, namespace);
    }
  }

  /**
   * Keeps its own copy of the asset type, checked here, which is why a Lar built with a null type
   * fails only on manageRegistries.
   */
  public class ManageRegistryBuilder {

    private Class<T> assetType;

    public ManageRegistryBuilder(Class<T> assetType) {
      if (assetType == null) {
        throw new IllegalArgumentException("Asset type cannot be null");
      }
      this.assetType = assetType;
    }

    /**
     * Both configurations must hold at least one entry; the builder gets the outer services
     * manager, the asset type and both property sets.
     */
    public RegistryCreationBuilder<T> create(Properties registryProperties, Properties repositoryProperties) {
      if (registryProperties == null || registryProperties.isEmpty()) {
        throw new IllegalArgumentException("Registry configuration cannot be null or empty");
      }
      if (repositoryProperties == null || repositoryProperties.isEmpty()) {
        throw new IllegalArgumentException("Repository configuration cannot be null or empty");
      }
      return new RegistryCreationBuilder<>(larServicesManager, assetType, registryProperties, repositoryProperties);
    }

    /**
     * Returns a creation builder built from a name alone, with no asset type or properties,
     * through a separate constructor.
     */
    public RegistryCreationBuilder<T> get(String registryName) {
      if (registryName == null || registryName.isEmpty()) {
        throw new IllegalArgumentException("Registry name cannot be null or empty");
      }
      return new RegistryCreationBuilder<>(larServicesManager, registryName);
    }

    /**
     * Deletion needs only the services manager and the registry name.
     */
    public RegistryDeletionBuilder delete(String registryName) {
      if (registryName == null || registryName.isEmpty()) {
        throw new IllegalArgumentException("Registry name cannot be null or empty");
      }
      return new RegistryDeletionBuilder(larServicesManager, registryName);
    }
  }

  /**
   * Holds no state of its own; each method passes the outer services manager to the builder it
   * returns.
   */
  public class ManageRepositoryBuilder {
    
    /**
     * An empty Properties object is rejected the same as null.
     */
    public RepositoryCreationBuilder create(Properties properties) {
      if (properties == null || properties.isEmpty()) {
        throw new IllegalArgumentException("Repository configuration cannot be null or empty");
      }
      return new RepositoryCreationBuilder(larServicesManager, properties);
    }

    /**
     * As with registries, lookup by name reuses the creation builder through its name-only
     * constructor.
     */
    public RepositoryCreationBuilder get(String repositoryName) {
      if (repositoryName == null || repositoryName.isEmpty()) {
        throw new IllegalArgumentException("Repository name cannot be null or empty");
      }
      return new RepositoryCreationBuilder(larServicesManager, repositoryName);
    }

    /**
     * Name must be non-empty; the deletion builder receives only the manager and that name.
     */
    public RepositoryDeletionBuilder delete(String repositoryName) {
      if (repositoryName == null || repositoryName.isEmpty()) {
        throw new IllegalArgumentException("Repository name cannot be null or empty");
      }
      return new RepositoryDeletionBuilder(larServicesManager, repositoryName);
    }
  }
}
