/*
 * Represents one Lucene hit for an ACDL asset. The name and targetNamespace values are copied from
 * the document at construction, and they alone decide equality and hashing. The composite asset is
 * loaded from disk only when getAsset is called, and every call parses the file again through a
 * new AcdlManager.
 */
package com.zallador.platform.registry.acdl.search;

import com.zallador.platform.registry.spi.search.AbstractSearchResult;
import com.zallador.platform.repository.search.AssetSearchException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import org.apache.lucene.document.Document;

/**
 * {@link SearchResult} implementation which lazily loads {@link AcdlCompositeAsset}s from files in an ACDL registry.
 */
public class AcdlSearchResult extends AbstractSearchResult<AcdlCompositeAsset> {

    private static final String NAME_FIELD_NAME = "name";
    private static final String NAMESPACE_FIELD_NAME = "targetNamespace";
    /**
     * The stored "id" field is read as a file path and handed to AcdlManager.loadFromFile.
     */
    private static final String FILE_LOCATION_FIELD_NAME = "id";

    /**
     * Either field may be null when the document lacks it, because Lucene's Document.get returns
     * null for a missing field; equals and hashCode allow for this.
     */
    private String assetName;
    private String assetNamespase;

    public AcdlSearchResult(final Document document) {
        super(document);
        assetName = document.get(NAME_FIELD_NAME);
        assetNamespase = document.get(NAMESPACE_FIELD_NAME);
    }

    /**
     * Synchronized on this result. Nothing is cached, and any failure while loading, including a
     * runtime exception, is wrapped in AssetSearchException.
     */
    @Override
    public synchronized AcdlCompositeAsset getAsset() throws AssetSearchException {
        // Get the file location from the document
        final String assetFileLocation = getDocument().getField(FILE_LOCATION_FIELD_NAME).stringValue();
        final AcdlManager manager = new AcdlManager();

        try {
            return manager.loadFromFile(assetFileLocation);
        } catch (final Exception e) {
            throw new AssetSearchException("Failed to load the asset from the search result", e);
        }
    }

    @Override
    public int hashCode() {
        // Example: name "A" (hash 65) with a null namespace gives 31 * (31 * 1 + 65) + 0 = 2976.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((assetName == null) ? 0 : assetName.hashCode());
        result = prime * result + ((assetNamespase == null) ? 0 : assetNamespase.hashCode());
        return result;
    }

    /**
     * Two results with the same name and namespace compare equal even when they come from
     * different documents or files.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class must match exactly, so a subclass instance never equals a plain
        // AcdlSearchResult.
        if (getClass() != obj.getClass())
            return false;
        final AcdlSearchResult other = (AcdlSearchResult) obj;
        if (assetName == null && other.assetName != null)
            return false;
        else if (assetName != null && !assetName.equals(other.assetName))
            return false;
        if (assetNamespase == null && other.assetNamespase != null)
            return false;
        else if (assetNamespase != null && !assetNamespase.equals(other.assetNamespase))
            return false;
        return true;
    }
}
