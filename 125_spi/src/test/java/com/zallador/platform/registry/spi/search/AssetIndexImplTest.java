/*
 * Checks that AssetIndexImpl.syncIndex deletes a modified file's old search document when the file
 * now yields no search documents. Repository and Registry are proxies that answer only
 * getLocalStore, sync, getRepository, getRegistryFolder and getIndexableContent. The file indexer
 * lambda reads the changes and searchDocuments fields each time it runs, so reassigning them after
 * construction changes what the next sync sees.
 */
package com.zallador.platform.registry.spi.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.registry.Registry;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryState;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetIndexImplTest {

    @TempDir
    Path dir;

    /**
     * Returned inside the Diff from each repository sync call. It starts empty and later reports
     * the asset as MODIFIED.
     */
    private Map<URI, Repository.Change> changes = Map.of();

    /**
     * Starts with one document named "asset" and is replaced by an empty list before the sync.
     */
    private List<Document> searchDocuments = new ArrayList<>();

    @Test
    void modifiedFileWithoutSearchDocumentsLeavesNoOldDocuments() throws Exception {
        // The registry folder lies inside the repository's local store, matching getLocalStore
        // below.
        Path registryFolder = Files.createDirectories(dir.resolve("store/lar_root"));
        Path asset = Files.writeString(registryFolder.resolve("asset.xml"), "asset");
        // Both ends of every Diff use this same state, so only the change map tells the index what
        // happened.
        RepositoryState state = () -> "state";
        Repository repository = (Repository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Repository.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLocalStore": return dir.resolve("store").toUri();
                        case "sync": return new Diff(state, state, changes);
                        default: return null;
                    }
                });
        Registry<?> registry = (Registry<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Registry.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRepository": return repository;
                        case "getRegistryFolder": return registryFolder;
                        case "getIndexableContent": return List.of(asset);
                        default: return null;
                    }
                });
        Document document = new Document();
        document.add(new StringField("name", "asset", Field.Store.YES));
        searchDocuments.add(document);

        // Two index folders are used, one for search and one for dependencies. The indexer maps
        // every file to its current search documents and no dependency documents.
        AssetIndexImpl index = new AssetIndexImpl(dir.resolve("index"), dir.resolve("depIndex"),
                file -> Map.of("searchDocuments", searchDocuments, "dependencyDocuments", List.of()), registry);
        try {
            // the file now yields no search documents, so its old document must go
            searchDocuments = List.of();
            changes = Map.of(asset.toUri(), Repository.Change.MODIFIED);
            // The asset is reported MODIFIED and now yields no documents, so an index that only
            // added new documents would still hold one.
            index.syncIndex();
            try (DirectoryReader reader = DirectoryReader.open(index.getIndexDirectory())) {
                assertEquals(0, reader.numDocs());
            }
        } finally {
            // Runs in finally so the index writer is released even when the assertion fails.
            index.destroyWriter();
        }
    }
}
