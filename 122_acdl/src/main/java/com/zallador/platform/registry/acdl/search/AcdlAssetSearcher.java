/*
 * Adapts the generic asset searcher to ACDL registries by supplying two hooks: each Lucene hit is
 * wrapped in an AcdlSearchResult, and a search handler is chosen from the search configuration.
 * Only recursive search configurations are accepted; every other configuration type ends in an
 * AssetSearchException.
 */
package com.zallador.platform.registry.acdl.search;

import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.acdl.search.handlers.AcdlRecursiveSearchHandler;
import com.zallador.platform.registry.spi.search.AbstractAssetSearcher;
import com.zallador.platform.registry.spi.search.SearchHandler;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.SearchConfiguration;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;
import com.zallador.platform.repository.search.index.AssetIndex;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;

import org.apache.lucene.document.Document;

/**
 * Asset searcher for ACDL registries.
 */
public class AcdlAssetSearcher extends AbstractAssetSearcher<AcdlCompositeAsset> {

    /**
     * Any IOException comes from the superclass constructor and is passed on unchanged.
     */
    public AcdlAssetSearcher(Registry<AcdlCompositeAsset> registry, AssetIndex assetIndex) throws IOException {
        super(registry, assetIndex);
    }

    /**
     * Wraps the document only; the ACDL file behind the hit is not read until getAsset is called
     * on the result.
     */
    @Override
    protected SearchResult<AcdlCompositeAsset> createSearchResult(final Document doc) {
        return new AcdlSearchResult(doc);
    }

    /**
     * The instanceof test also accepts subclasses of RecursiveSearchConfiguration, and each call
     * builds a new handler. For any other type, the exception message carries the simple class
     * name so the caller can see which configuration was rejected.
     */
    @Override
    protected SearchHandler createSearchHandler(final SearchConfiguration searchConfiguration) throws AssetSearchException {

        // Create a RecursiveSearchHandler
        if (searchConfiguration instanceof RecursiveSearchConfiguration) {
            final RecursiveSearchConfiguration recursiveSearchConfiguration = (RecursiveSearchConfiguration) searchConfiguration;
            return new AcdlRecursiveSearchHandler(recursiveSearchConfiguration);
        }

        // If this point is reached, the concrete search configuration is unsupported
        throw new AssetSearchException("Unsupported SearchConfiguration type: " + searchConfiguration.getClass().getSimpleName());
    }
}
