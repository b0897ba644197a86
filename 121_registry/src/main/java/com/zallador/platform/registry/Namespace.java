package com.zallador.platform.registry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

/**
 * A namespace contains a set of assets.
 *
 */
public interface Namespace<T> {

    /**
     * Returns the name of the namespace.
     *
     * @return Returns the name of the namespace.
     */
    String name();


    /**
     * List all assets that are stored in this namespace.<br>
     *
     * Every time this method is invoked a new array of the stored assets is
     * created.
     *
     * @return an array of assets or an empty array if no assets exist.
     */
    T[] listAssets() throws IOException;

    /**
     * Retrieves an asset given its name.
     *
     * @param assetName the name of the asset.
     *
     * @return The asset or <code>null</code> if it does not exist.
     */
    T getAsset(String assetName);


    /**
     * Retrieves an asset artifact as {@link InputStream}.
     *
     * @param assetName the name of the asset, whose artifact should be returned.
     * @return the asset's artifact
     * @throws IOException if the content of the asset cannot be read for any reason
     */
    InputStream getAssetBinary(String assetName) throws IOException;


    /**
     * Add an asset into this namespace.
     *
     * @param asset the asset to be added
     *
     * @throws IOException if the asset cannot be stored
     */
    void addAsset(T asset) throws IOException;

    /**
     * Removes an asset from the namespace.
     *
     * @param assetName the name of the asset to be removed
     * @throws IOException if the asset cannot be deleted from disk
     */
    void removeAsset(String assetName) throws IOException;

    /**
     * Copies the content of the namespace into the provided
     * <code>targetFolder</code>.
     *
     * @param targetFolder the target folder, where the content of the
     *                     namespace will be moved.
     *
     * @return all the files that have been copied
     */
    List<String> copy(Path targetFolder) throws IOException;


    /**
     * Resolves the asset's virtual path to a real one.
     *
     * @param virtualPath the asset's virtual path
     * @return the real path of the asset
     */
    Path resolvePath(String virtualPath);
}
