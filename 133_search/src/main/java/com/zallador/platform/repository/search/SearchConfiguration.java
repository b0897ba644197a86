/*
 * Marker type with no members; implementations such as RecursiveSearchConfiguration carry the
 * parameters for AssetSearcher.search.
 */
package com.zallador.platform.repository.search;

public interface SearchConfiguration {

}
