/*
 * One search hit backed by a Lucene Document, exposing its indexed attributes, single or
 * multi-valued, and the asset it resolves to.
 */
package com.zallador.platform.repository.search;

import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;

public interface SearchResult<T> {

  String getAssetAttribute(String attributeName);

  List<String> getAssetAttributeValues(String attributeName);
  
  Set<String> getIndexedAttributesNames();

  Document getDocument();

  T getAsset() throws AssetSearchException;
}
