package com.zallador.platform.registry.spi.search.handlers;

import com.zallador.platform.registry.spi.search.AbstractAssetSearcher;
import com.zallador.platform.registry.spi.search.SearchHandler;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the documents whose search field equals the initial value, then follows the values of their
 * recursion field (e.g. name "IS:a" and dependsOn) to the documents named by them, each value once.
 * An AbstractAssetSearcher is asked on its dependencies index, where the qualified names and
 * dependsOn values are stored.
 */
public class RecursiveSearchHandler implements SearchHandler {

    private final RecursiveSearchConfiguration searchConfiguration;

    public RecursiveSearchHandler(RecursiveSearchConfiguration searchConfiguration) {
        this.searchConfiguration = searchConfiguration;
    }

    @Override
    public <T> List<SearchResult<T>> search(AssetSearcher<T> searcher) throws AssetParserException, AssetSearchException {
        final String query = searchConfiguration.getSearchFieldName() + ":\"%s\"";
        final String recursionField = searchConfiguration.getRecursionFieldName();
        final List<SearchResult<T>> results = new ArrayList<>();
        final Set<String> searchedValues = new HashSet<>();
        final Deque<String> valuesToSearch = new ArrayDeque<>();
        valuesToSearch.add(searchConfiguration.getInitialSearchFieldValue());
        while (!valuesToSearch.isEmpty()) {
            final String value = valuesToSearch.poll();
            if (!searchedValues.add(value)) {
                continue;
            }
            final List<SearchResult<T>> hits = searcher instanceof AbstractAssetSearcher
                    ? ((AbstractAssetSearcher<T>) searcher).search(query, -1, true, value)
                    : searcher.search(query, -1, new String[] { value });
            for (SearchResult<T> hit : hits) {
                results.add(hit);
                if (recursionField != null) {
                    valuesToSearch.addAll(hit.getAssetAttributeValues(recursionField));
                }
            }
        }
        return results;
    }
}
