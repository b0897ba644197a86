/*
 * Runs the inherited recursive search, then uses the distinct "id" values of its results to look
 * up composite assets. Each id is reduced to its last path segment. These names are combined into
 * OR queries for assets of type composite.asset, run in batches. Only the composite matches are
 * returned, not the original results.
 */
package com.zallador.platform.registry.acdl.search.handlers;

import com.zallador.platform.registry.spi.search.handlers.RecursiveSearchHandler;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.repository.search.parser.SearchConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AcdlRecursiveSearchHandler extends RecursiveSearchHandler {

    public AcdlRecursiveSearchHandler(RecursiveSearchConfiguration searchConfiguration) {
        super(searchConfiguration);
    }

    @Override
    public <T> List<SearchResult<T>> search(AssetSearcher<T> searcher) throws AssetParserException, AssetSearchException {

        List<SearchResult<T>> allAssetsResult = super.search(searcher);

        // The set drops duplicate ids, so each location adds only one clause; its iteration order
        // is unspecified, so which ids share a batch varies.
        HashSet<String> assetLocationsSet = new HashSet<>();
        allAssetsResult.stream().forEach((res) -> assetLocationsSet.add(res.getAssetAttribute("id")));
        List<String> assetLocationsList = new ArrayList<>(assetLocationsSet);
        List<SearchResult<T>> result = new ArrayList<>();

        // Query the composite assets in batches of 1024 locations per query
        for(int offset = 0; offset < assetLocationsList.size(); offset += SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT) {
            // With M clauses per batch and 2500 ids, the sublists start at 0, M and 2M, and the
            // last one is cut to end at 2500.
            List<String> subList = assetLocationsList.subList(offset, Math.min(offset + SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT, assetLocationsList.size()));
            String compositeAssetsQuery = subList.stream()
                    .map(location -> String.format("(%s:\"%s\" AND %s:\"%s\")", "fileName", new File(location).getName(), "type", "composite.asset"))
                    .collect(Collectors.joining(" OR "));

            result.addAll(searcher.search(compositeAssetsQuery, -1));
        }

        // If the inherited search finds nothing, the loop never runs and this list is empty.
        return result;
    }
}
