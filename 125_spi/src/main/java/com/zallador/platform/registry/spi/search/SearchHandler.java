package com.zallador.platform.registry.spi.search;

import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.util.List;

/**
 * Implements search requests
 */
public interface SearchHandler {

    /**
     * Returns search results.
     * 
     * @param <T>
     *            result type
     * @param assetSearcher
     *            searcher
     * @return search results
     * @throws AssetParserException
     *             if an asset could not be parsed
     * @throws AssetSearchException
     *             if an exception occurred while searching
     */
    <T> List<SearchResult<T>> search(AssetSearcher<T> assetSearcher) throws AssetParserException, AssetSearchException;
}
