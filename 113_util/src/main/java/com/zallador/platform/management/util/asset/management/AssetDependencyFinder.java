/*
 * Finds the assets that a given set of composite assets depends on, by running a recursive search
 * over a Lar backed by an asset registry. getAllAssetsAndDependencies builds one searcher and runs
 * one search per input asset, keyed by the asset's short namespace and name. It then turns the
 * pooled results into assets. The public methods drop the input assets themselves and can also
 * drop those already installed. Every public call repeats the full search, and search, IO,
 * registry and parser failures surface as PlatformManagerException.
 */
package com.zallador.platform.management.util.asset.management;

import com.zallador.platform.lar.api.Lar;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class AssetDependencyFinder {

    private static final Collector<CharSequence, ?, String> COMMA_DELIMITER = Collectors.joining(",");
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetDependencyFinder.class);

    /**
     * Snapshot of the constructor's collection, so later changes to the caller's collection do not
     * affect which assets are searched or excluded.
     */
    private final Collection<AcdlCompositeAsset> assets;
    private final Lar<AcdlCompositeAsset> lar;
    private final Registry<AcdlCompositeAsset> assetsRegistry;

    public AssetDependencyFinder(Collection<AcdlCompositeAsset> assets, Lar<AcdlCompositeAsset> lar, Registry<AcdlCompositeAsset> assetsRegistry) {
        this.assets = new ArrayList<>(assets);
        this.lar = lar;
        this.assetsRegistry = assetsRegistry;
    }

    public List<AcdlCompositeAsset> getAllAssetsDependencies() throws PlatformManagerException {
        // The combined search results include the input assets, so anything contained in assets is
        // filtered out; containment relies on the asset type's equals.
        List<AcdlCompositeAsset> assetsDependenciesFoundInLAR = getAllAssetsAndDependencies().stream().filter(a -> !assets.contains(a))
                .collect(Collectors.toList());
        LOGGER.debug("All found  assets dependencies: {} ", assetsDependenciesFoundInLAR.stream().map(AcdlCompositeAsset::getName).collect(COMMA_DELIMITER));
        return assetsDependenciesFoundInLAR;
    }

    /**
     * Runs the full search again through getAllAssetsDependencies, then keeps only the
     * dependencies not contained in installedAssets.
     */
    public List<AcdlCompositeAsset> getNotInstalledAssetsDependencies(Collection<AcdlCompositeAsset> installedAssets) throws PlatformManagerException {
        List<AcdlCompositeAsset> assetsDependenciesFoundInLAR = getAllAssetsDependencies();
        List<AcdlCompositeAsset> notInstalledAssetDependencies = assetsDependenciesFoundInLAR.stream().filter(a -> !installedAssets.contains(a))
                .collect(Collectors.toList());
        LOGGER.debug("Not installed  assets dependencies: {} ",
                notInstalledAssetDependencies.stream().map(AcdlCompositeAsset::getName).collect(COMMA_DELIMITER));
        return notInstalledAssetDependencies;
    }


    private List<AcdlCompositeAsset> getAllAssetsAndDependencies() throws PlatformManagerException {
        List<SearchResult<AcdlCompositeAsset>> allSearchResults = new ArrayList<>();
        try {

            // One searcher is built and executed before the loop and reused for every asset, so
            // the results of all searches can be resolved by the single getAssets call below.
            AssetSearcher<AcdlCompositeAsset> assetSearcher = lar.searcher(assetsRegistry).execute();

            for (AcdlCompositeAsset asset : assets) {
                List<SearchResult<AcdlCompositeAsset>> searchResult = getSingleAssetDependencies(assetSearcher, asset);
                allSearchResults.addAll(searchResult);
            }
            // Results from all input assets are resolved together; no ordering is applied here,
            // which is why the log message calls the list unsorted.
            List<AcdlCompositeAsset> compositeAssetsAndDeps = assetSearcher.getAssets(allSearchResults);
            String allAssetsAndDeps = compositeAssetsAndDeps.stream().map(AcdlCompositeAsset::getName).collect(COMMA_DELIMITER);
            LOGGER.debug("Unsorted list of  found assets to install and their dependencies: {} ", allAssetsAndDeps);

            return compositeAssetsAndDeps;
        } catch (AssetSearchException | IOException | RegistryException | AssetParserException e) {
            throw new PlatformManagerException(e);
        }

    }

    private List<SearchResult<AcdlCompositeAsset>> getSingleAssetDependencies(AssetSearcher<AcdlCompositeAsset> assetSearcher,
            AcdlCompositeAsset asset) throws AssetSearchException, AssetParserException, PlatformManagerException {

        // Throws PlatformManagerException when the asset's target namespace matches no known
        // constant, which aborts the search for all assets, not just this one.
        String namespace = AssetManagementTools.getShortTargetNamespace(asset);
        List<SearchResult<AcdlCompositeAsset>> searchResults = new ArrayList<>();

        // Builds the start key as short namespace, colon, asset name; for example, constant NS and
        // asset Pkg give NS:Pkg, which is passed with the field names name and dependsOn to the
        // recursive search.
        String searchDependencyField = String.format("%s:%s", namespace, asset.getName());
        searchResults.addAll(assetSearcher.search(new RecursiveSearchConfiguration(searchDependencyField, "name", "dependsOn")));
        return searchResults;
    }
}
