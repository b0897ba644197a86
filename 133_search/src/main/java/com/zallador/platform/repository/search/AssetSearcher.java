/*
 * Declares how assets of type T are found in a search index. Callers pass a query string with a
 * hit limit, optionally with key fields or one sort field, or pass a SearchConfiguration. Hits
 * come back as SearchResult objects, which getAssets turns into assets, optionally ordered by a
 * comparator; searchForHits returns only a count.
 */
package com.zallador.platform.repository.search;

import com.zallador.platform.repository.search.parser.AssetParserException;

import java.util.Comparator;
import java.util.List;

public interface AssetSearcher<T> {

  List<SearchResult<T>> search(String searchQuery, int numberOfHits, String... keyFields) throws
      AssetSearchException, AssetParserException;

  List<SearchResult<T>> search(String searchQuery, int numberOfHits) throws
      AssetSearchException, AssetParserException;

  List<SearchResult<T>> search(String searchQuery, int numberOfHits, String sortFieldName) throws
      AssetSearchException, AssetParserException;

  int searchForHits(String searchQuery) throws AssetSearchException, AssetParserException;

  List<SearchResult<T>> search(SearchConfiguration searchConfiguration) throws
      AssetSearchException, AssetParserException;

  void close();

  List<T> getAssets(List<SearchResult<T>> searchResults) throws AssetSearchException;

  List<T> getAssets(List<SearchResult<T>> searchResults, Comparator<T> comparator)
      throws AssetSearchException;
}
