/*
 * Wraps one Lucene Document from a search hit and answers attribute queries from its stored
 * fields, while subclasses define how the asset itself is produced.
 */
package com.zallador.platform.registry.spi.search;

import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.SearchResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

public abstract class AbstractSearchResult<T> implements SearchResult<T> {

    /**
     * Package-private, so classes in this package can reach the document directly.
     */
    Document document;

    public AbstractSearchResult(Document doc) {
        this.document = doc;
    }

    @Override
    public String getAssetAttribute(String attributeName) {
        // Returns the first stored value for the name, or null when the field is absent.
        return document.get(attributeName);
    }

    @Override
    public List<String> getAssetAttributeValues(String attributeName) {
        // An absent field yields an empty list, and the list is fixed-size.
        return Arrays.asList(document.getValues(attributeName));
    }

    /**
     * Multi-valued fields add their name only once.
     */
    public Set<String> getIndexedAttributesNames() {
        HashSet<String> result = new HashSet<>();
        for (IndexableField field : document.getFields()) {
            result.add(field.name());
        }
        return result;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public abstract T getAsset() throws AssetSearchException;

}
