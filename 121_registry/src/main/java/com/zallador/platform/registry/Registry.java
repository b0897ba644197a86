package com.zallador.platform.registry;

import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Interface to be implemented by classes representing an artifact registry.
 */
public interface Registry<T> {

    /**
     * The value returned by getType(). Adding or reordering constants changes their ordinal()
     * values and the order of values(), so any code that stores or compares those would change
     * with it.
     */
    enum Type {
        ACDL,
        PROPERTIES;
    }

    /**
     * Returns the type of the registry.
     *
     * @return Returns the type of the registry.
     */
    Type getType();

    /**
     * Returns all currently existing namespaces of this registry.
     *
     * @return all namespaces
     * @throws IOException if an error occurs while reading the namespaces
     */    @Deprecated
    List<Namespace<T>> getNamespaces() throws IOException;

    /**
     * Returns the names of all currently existing namespaces of this registry.
     *
     * @return all namespace names
     * @throws IOException if an error occurs while reading the namespaces
     */
    @Deprecated
    List<String> getNamespaceNames() throws IOException;

    /**
     * Returns a namespace based on its name.
     *
     * @param name The name of the namespace
     *
     * @return The namespace requested, or <code>null</code> in case it does not exist.
     */
    @Deprecated
    Namespace<T> getNamespace(String name);

    /**
     * Create an namespace with the given name.
     * <br>
     * All namespaces located directly under the namespace category folder (virtual or real)
     * are not necessary present after the server is started. Therefore they (the namespaces)
     * may be created on the fly (after the server is started), by placing the assets inside
     * them. Thus a creation of a namespace may not be necessary.
     *
     * @param name The name of the namespace to create.
     *
     * @return The namespace that was created
     * @throws NamespaceAlreadyExistsException if a namespace with that name already exists
     * @throws IOException if the target folder of the namespace cannot be created
     */
    @Deprecated
    Namespace<T> createNamespace(String name) throws IOException;

    /**
     * Removes an namespace with the given name. If <code>deleteContent</code> is set to
     * <code>true</code> then all assets in the namespace are removed together with the namespace.
     *
     *
     * <br>
     * All namespaces located directly under the namespace category folder (virtual or real)
     * are not necessary present after the server is started. Therefore if an attempt to
     * remove a missing namespace is detected, it will be ignored, thus no error will be raised.
     *
     * @param name The name of the namespace to remove.
     * @param deleteContent If set to <code>true</code> then all assets in the namespace are deleted.
     * @throws NamespaceNotEmptyException if a namespace contains at least one asset when <code>deleteContent</code> is set to <code>false</code>
     * @throws IOException if the namespace cannot be deleted due to any reason (e.g. i/o problems)
     */
    @Deprecated
    void removeNamespace(String name, boolean deleteContent) throws IOException;

    /**
     * List all assets available under the given namespace name.
     *
     * @param namespace namespace name.
     * @return all assets within the namespace or <code>null</code> if the requested asset is not found.
     * @throws IOException if an error occurs while reading the content of the namespace
     * @throws NamespaceNotFoundException if the requested namespace cannot be found
     */
    @Deprecated
    T[] getAssets(String namespace) throws IOException, NamespaceNotFoundException;

    /**
     * Request an asset in a namespace.
     *
     * @param assetName The name of the asset to request.
     * @param namespaceName The name of the namespace.
     * @return The requested asset.
     * @throws NamespaceNotFoundException if the namespace cannot be found
     */
    @Deprecated
    T getAsset(String assetName, String namespaceName) throws IOException, NamespaceNotFoundException;

    /**
     * Add an asset to a namespace.
     * <br>
     * All namespaces located directly under the namespace category folder (virtual or real)
     * are not necessary present after the server is started. Therefore they (the namespaces)
     * may be created on the fly (after the server is started), by placing the assets inside
     * them. Thus a creation of a namespace is implicitly done by adding an asset.
     *
     * @param namespace namespace name.
     * @param asset the asset to add.
     * @throws IOException if the asset cannot be stored
     */
    @Deprecated
    void addAsset(String namespace, T asset) throws IOException;

    /**
     * Remove an asset from a namespace.
     *
     * @param assetName The name of the asset to remove.
     * @param namespace namespace name.
     * @throws IOException if the asset cannot be deleted
     * @throws NamespaceNotFoundException if the namespace cannot be found
     */
    @Deprecated
    void removeAsset(String assetName, String namespace) throws IOException, NamespaceNotFoundException;

    /**
     * Remove multiple assets.
     *
     * <br>Note that some assets may have protected dependencies, as references / relations to their depending assets.
     * For example it may be necessary to delete first all "depending" assets, before the required assets are removed.
     *
     * @param assets all assets which should be removed organized as a map,
     *               where the key is the namespace, containing the assets
     *               to be removed and the value is a list with assets
     * @throws IOException if an error occurs during the removal operation (e.g. cannot delete this asset/namespace folder)
     * @throws NamespaceNotFoundException if an unknown namespace was provided
     */
    @Deprecated
    void removeAssets(Map<String, List<String>> assets) throws IOException, NamespaceNotFoundException;

    /**
     * Removes the provided asset safely from the registry.
     *
     * @param assetName the name of the asset, that should be removed
     * @param namespace the name of the namespace, which contains the asset
     *
     * @throws AssetRemovalException if the asset cannot be removed, because for it
     *                               there is one missing or more than one depending asset(s)
     */
    @Deprecated
    void removeAssetSafely(String assetName, String namespace) throws AssetRemovalException;

    /**
     * Removes the provided asset safely from the registry.
     *
     * @param assetName the name of the asset, that should be removed
     * @param namespace the name of the namespace, which contains the asset
     * @param solutionId the id of the solution associated with this change
     * @param commitMessage the message associated with this change
     *
     * @throws AssetRemovalException if the asset cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetSafely(String assetName,
                           String namespace,
                           String solutionId,
                           String commitMessage)
            throws AssetRemovalException;

    /**
     * Removes the provided asset safely from the registry.
     *
     * @param assetName the name of the asset, that should be removed
     * @param namespace the name of the namespace, which contains the asset
     * @param secondaryAssets list of assets, that can be used to remove the original asset
     *
     * @throws AssetRemovalException if the asset cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetSafely(String assetName,
                           String namespace,
                           List<String> secondaryAssets)
            throws AssetRemovalException;

    /**
     * Removes the provided asset safely from the registry.
     *
     * @param assetName the name of the asset, that should be removed
     * @param namespace the name of the namespace, which contains the asset
     * @param secondaryAssets list of assets, that can be used to remove the original asset
     * @param solutionId the id of the solution associated with this change
     * @param commitMessage the message associated with this change
     *
     * @throws AssetRemovalException if the asset cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetSafely(String assetName, String namespace,
                           List<String> secondaryAssets,
                           String solutionId,
                           String commitMessage)
            throws AssetRemovalException;

    /**
     * Removes the provided assets safely from the registry.
     *
     * @param assets provided in the form of map, where the key is the namespace, that contains assets
     *               that should be removed, and the value is a list with the asset names, that
     *               should be removed
     *
     * @throws AssetRemovalException if any of the assets cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetsSafely(Map<String, List<String>> assets) throws AssetRemovalException;

    /**
     * Removes the provided assets safely from the registry.
     *
     * @param assets provided in the form of map, where the key is the namespace, that contains assets
     *               that should be removed, and the value is a list with the asset names, that
     *               should be removed
     * @param solutionId the id of the solution associated with this change
     * @param commitMessage the message associated with this change
     *
     * @throws AssetRemovalException if any of the assets cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetsSafely(Map<String, List<String>> assets,
                            String solutionId, String commitMessage)
            throws AssetRemovalException;

    /**
     * Removes the provided assets safely from the registry.
     *
     * @param assets provided in the form of map, where the key is the namespace, that contains assets
     *               that should be removed, and the value is a list with the asset names, that
     *               should be removed
     * @param secondaryAssets list of assets, that can be used to remove the original assets
     *
     * @throws AssetRemovalException if any of the assets cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetsSafely(Map<String, List<String>> assets,
                            List<String> secondaryAssets)
            throws AssetRemovalException;

    /**
     * Removes the provided assets safely from the registry.
     *
     * @param assets provided in the form of map, where the key is the namespace, that contains assets
     *               that should be removed, and the value is a list with the asset names, that
     *               should be removed
     * @param secondaryAssets list of assets, that can be used to remove the original assets
     * @param solutionId the id of the solution associated with this change
     * @param commitMessage the message associated with this change
     *
     * @throws AssetRemovalException if any of the assets cannot be removed, because for it
     *                               there are missing or not removed dependencies
     */
    @Deprecated
    void removeAssetsSafely(Map<String, List<String>> assets,
                            List<String> secondaryAssets,
                            String solutionId, String commitMessage)
            throws AssetRemovalException;

    /**
     * Provides additional information for the namespace locator.
     *
     * @param asset the asset about which we need information
     *
     * @return the full name including the namespace of the asset.
     * Can be {@code null}.
     */
    String resolveAssetName(T asset);

    /**
     * Request an asset stream for an asset in a namespace. This is done in order to prevent
     * that a large asset content is loaded into memory.
     *
     * @param assetName The name of the asset.
     * @param namespace namespace name.
     * @return The requested asset stream.
     * @throws IOException if the asset content cannot be read.
     * @throws NamespaceNotFoundException if the namespace cannot be found
     */
    @Deprecated
    InputStream getAssetAsStream(String assetName, String namespace) throws IOException, NamespaceNotFoundException;

    /**
     * Request an asset binary for an asset in a namespace.
     *
     * @param assetName The name of the asset.
     * @param namespace namespace name.
     * @return The requested asset binary stream as a sequence of bytes.
     * @throws IOException if the asset content cannot be read.
     * @throws NamespaceNotFoundException if the namespace cannot be found
     */
    @Deprecated
    InputStream getAssetBinary(String assetName, String namespace) throws IOException, NamespaceNotFoundException;

    /**
     * Returns an asset searcher for the current state of the registry.
     *
     * @return an <code>AssetSearcher</code>, created
     *         for the current state of the repository
     */
    @Deprecated
    AssetSearcher<T> getAssetSearcher() throws IOException, RegistryException, AssetParserException;

    /**
     * {@code true} if the {@code AssetSearcher} is already created,
     * otherwise {@code false}.
     */
    boolean isAssetSearcherCreated();

    /**
     * Returns an {@link Iterable} for all content, which shall be indexed.
     *
     * @return all content, which shall be indexed
     */
    Iterable<Path> getIndexableContent() throws IOException;

    /**
     * Checks the consistency of the entire registry.
     *
     * @return {@code true} if all registry's assets are consistent,
     * otherwise {@code false}.
     */
    boolean isConsistent() throws IOException, RegistryException, AssetParserException, AssetSearchException;

    /**
     * Checks the consistency of all assets provided by the {@code providedAssets}
     * list.
     *
     * @param providedAssets list of asset names in the form
     *                       <code>/NAMESPACE_NAME/ASSET_NAME</code>
     * @return {@code true} if all provided assets are consistent,
     *         otherwise {@code false}.
     */
    boolean isConsistent(List<String> providedAssets) throws IOException, RegistryException, AssetParserException, AssetSearchException;

    /**
     * Evaluates the entire registry for consistency issues.
     *
     * @return If the {@code Registry} contains inconsistent assets, the
     *         method returns a list of the inconsistent assets.
     *         If no inconsistent assets were found, the method returns
     *         an empty list.
     */
    List<String> evaluateConsistency() throws IOException, RegistryException, AssetParserException, AssetSearchException;

    /**
     * Evaluates the consistency of the provided assets.
     * The method does not provide information about consistency
     * problems caused indirectly by the provided assets.
     * <br></br>
     * For example:
     * <pre>
     *      c -&gt; b -&gt; a
     * </pre>
     *
     * If one asks to check the consistency off asset {@code a}, then the
     * method will answer that asset {@code a} is not consistent
     * and will notify about it. However if one asks to check the consistency
     * of asset {@code b}, the method might successfully report that this
     * asset is consistent, since its dependency - asset {@code a} passed the
     * consistency check. However {@code b} is inconsistent, because it depends
     * on asset {@code a}, which itself is not consistent.
     *
     * @param providedAssets list of asset names in the form
     *                       <code>/NAMESPACE_NAME/ASSET_NAME</code>
     * @return If the provided assets are inconsistent, the
     *         method returns a list of the inconsistent assets.
     *         If no inconsistent assets were found, the method returns
     *         an empty list.
     */
    List<String> evaluateConsistency(List<String> providedAssets) throws IOException, RegistryException, AssetParserException, AssetSearchException;

    /**
     * Returns the repository, that is used from this registry instance.
     * The method may return {@code null}, if the type of the registry
     * does not depend on a repository as underlying layer, or if the
     * repository was not set yet.
     *
     * @return the underlying repository
     *
     */
    Repository getRepository();

    /**
     * Returns the path of the real filesystem implementation of the registry.
     *
     * @return the path of filesystem representation of the enabled registry
     */
    Path getRegistryFolder();

    /**
     * Returns the path of the real filesystem implementation of the namespace root in the registry.
     *
     * @return the path of the filesystem representation of the namespace root in the enabled registry
     */
    Path getNamespaceRootPath();

    /**
     * Removes all namespaces (and their content) from the registry, that
     * are directly under the category root. The namespace root itself and
     * its direct content (files) are not cleared.
     *
     * @throws IOException if the namespace's content cannot be removed
     */
    void clean() throws IOException;

}
