/*
 * Searches two Lucene indexes supplied by an AssetIndex, a main asset index and a dependencies
 * index, and turns each hit into a SearchResult through the subclass hook createSearchResult. The
 * constructor opens a reader and searcher for each index. The key/value, parsed-query and
 * format-string searches all funnel into executeQuery, which first resyncs the index, then picks
 * the main or dependencies searcher and converts the top hits. SearchConfiguration searches go to
 * a handler that calls back into this searcher, under the repository lock when one can be taken.
 * The reader and searcher fields are shared mutable state, replaced on resync, and most public
 * entry points are synchronized on the instance.
 */
package com.zallador.platform.registry.spi.search;

import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.spi.search.handlers.RecursiveSearchHandler;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchConfiguration;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.analysis.QueryAnalyzer;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;
import com.zallador.platform.repository.search.index.AssetIndex;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.WildcardQuery;
import org.slf4j.Logger;

public abstract class AbstractAssetSearcher<T> implements AssetSearcher<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractAssetSearcher.class);

    /**
     * Each reader is paired with the searcher below it, and the two are always replaced together
     * so a searcher never outlives its own reader.
     */
    private IndexReader indexReader;

    private IndexSearcher indexSearcher;

    private IndexReader dependenciesIndexReader;

    private IndexSearcher dependenciesIndexSearcher;

    private AssetIndex assetIndex;

    private Registry<T> registry;

    /**
     * Both index directories must be openable here, otherwise the IOException escapes and no
     * searcher is built.
     */
    public AbstractAssetSearcher(Registry<T> registry, AssetIndex assetIndex) throws IOException {
        this.assetIndex = assetIndex;
        this.registry = registry;
        indexReader = DirectoryReader.open(assetIndex.getIndexDirectory());
        indexSearcher = createSearcher(indexReader);
        dependenciesIndexReader = DirectoryReader.open(assetIndex.getDependenciesIndexDirectory());
        dependenciesIndexSearcher = createSearcher(dependenciesIndexReader);
    }

    /**
     * Overridable hook used for both readers, both at construction and on every reopen, so a
     * subclass customising the searcher affects main and dependencies searches alike.
     */
    protected IndexSearcher createSearcher(IndexReader indexReader) {
        LOG.debug("Create IndexSearcher");
        return new IndexSearcher(indexReader);
    }

    @Override
    public synchronized void close() {
        try {
            indexReader.close();
        } catch (IOException e) {
            LOG.debug("Asset searcher's index reader was not closed", e);
        }
        try {
            dependenciesIndexReader.close();
        } catch (IOException e) {
            LOG.debug("Asset searcher's dependencies index reader was not closed", e);
        }
    }

    public List<T> getAssets(List<SearchResult<T>> searchResults) throws AssetSearchException {
        return getAssets(searchResults, null);
    }

    /**
     * The comparator may be null, which leaves the order unspecified. Results are first
     * deduplicated by SearchResult equality, and null entries are skipped. They are then
     * deduplicated by their "id" attribute, with the first one met in set iteration order kept,
     * and finally by asset equality. For example, results with ids a, a and b give at most two
     * assets. Results with no id all share the null key, so only one of them survives.
     */
    public List<T> getAssets(List<SearchResult<T>> searchResults, Comparator<T> comparator) throws AssetSearchException {
        if (searchResults == null) {
            throw new IllegalArgumentException("The list of search results cannot be null");
        }
        Set<SearchResult<T>> searchResultsSet = new HashSet<>(searchResults);

        Map<String, T> compositeAssetPaths = new HashMap<>();
        for (SearchResult<T> searchResult : searchResultsSet) {
            if (searchResult != null) {
                String compositeAssetPath = searchResult.getAssetAttribute("id");
                if (compositeAssetPaths.containsKey(compositeAssetPath)) {
                    continue;
                } else {
                    // getAsset is called only for the first result per id, so any
                    // AssetSearchException it throws propagates out of this method.
                    compositeAssetPaths.put(compositeAssetPath, searchResult.getAsset());
                }
            }
        }
        // A second pass by equality, so two different ids that resolve to equal assets still yield
        // one entry.
        Set<T> assets = new HashSet<>(compositeAssetPaths.values());


        // Without a comparator the list follows HashSet iteration order, not relevance order.
        List<T> result = new ArrayList<>(assets);
        if (comparator != null) {
            result.sort(comparator);
        }
        return result;
    }

    /**
     * Callers reach this through executeQuery while holding the instance lock. When syncIndex
     * returns true, both reader/searcher pairs are reopened, even if only one index changed.
     */
    private void updateIndex() throws IOException, AssetParserException, AssetSearchException {
        if (assetIndex.syncIndex()) {
            close();
            indexReader = DirectoryReader.open(assetIndex.getIndexDirectory());
            indexSearcher = createSearcher(indexReader);
            dependenciesIndexReader = DirectoryReader.open(assetIndex.getDependenciesIndexDirectory());
            dependenciesIndexSearcher = createSearcher(dependenciesIndexReader);
        }
    }

    /**
     * Only the dependencies index is rebuilt and reopened; the main reader and searcher are left
     * as they are.
     */
    public synchronized void recreateDependenciesSearcher() throws AssetSearchException, AssetParserException {
        try {
            assetIndex.recreateDependenciesIndex();
            dependenciesIndexReader.close();
            dependenciesIndexReader = DirectoryReader.open(assetIndex.getDependenciesIndexDirectory());
            dependenciesIndexSearcher = createSearcher(dependenciesIndexReader);
        } catch (IOException e) {
            throw new AssetSearchException("Failed to re-create dependencies searcher", e);
        }
    }

    public List<SearchResult<T>> search(String key, String value, int limit) throws AssetSearchException, AssetParserException {
        return search(key, value, limit, false);

    }

    /**
     * Builds a WildcardQuery directly, with no analyzer. The value is lowercased but the key is
     * not, and * and ? in the value act as wildcards. For example, key "name" with value "Foo*"
     * searches the term name:foo* and matches foo and foobar.
     */
    public synchronized List<SearchResult<T>> search(String key, String value, int limit, boolean isDependenciesSearch) throws AssetSearchException, AssetParserException {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        // toLowerCase() with no argument uses the default locale.
        value = value.toLowerCase();
        LOG.debug("Executing key:value search: {}:{}", key, value);

        try {
            Query query = new WildcardQuery(new Term(key, value));

            return executeQuery(query, limit, isDependenciesSearch);
        } catch (IOException e) {
            throw new AssetSearchException(String.format("Failed to execute the query for key: %s and value: %s", key, value), e);
        }
    }

    public List<SearchResult<T>> search(String query, int limit) throws AssetSearchException, AssetParserException {
        return search(query, limit, false);
    }

    /**
     * The query string is parsed with Lucene classic syntax, with leading wildcards always allowed
     * here. Parse and I/O errors are both wrapped in AssetSearchException.
     */
    public synchronized List<SearchResult<T>> search(String query, int limit, boolean isDependenciesSearch) throws AssetSearchException, AssetParserException {
        if (isEmpty(query)) {
            throw new IllegalArgumentException("Query cannot be null or empty");
        }

        LOG.debug("Executing query: {}", query);

        try {
            QueryParser qParser = new QueryParser(null, new QueryAnalyzer());
            qParser.setAllowLeadingWildcard(true);
            Query parsedQuery = qParser.parse(query);
            return executeQuery(parsedQuery, limit, isDependenciesSearch);
        } catch (IOException | ParseException e) {
            throw new AssetSearchException(String.format("Failed to execute the query %s", query), e);
        }
    }

    /**
     * Runs the query on the main index and orders all hits by the stored value of the given field
     * (hits without it last) before the limit is applied; a negative limit keeps all hits.
     */
    public synchronized List<SearchResult<T>> search(String query, int limit, String sortFieldName) throws AssetSearchException, AssetParserException {
        // All hits are fetched before sorting, so the cost grows with the match count, not with
        // the limit. The order is plain String order, so "10" sorts before "9". With five hits and
        // a limit of 2, the first two after sorting are returned.
        List<SearchResult<T>> results = search(query, -1, false);
        results.sort(Comparator.comparing((SearchResult<T> result) -> result.getAssetAttribute(sortFieldName),
                Comparator.nullsLast(Comparator.naturalOrder())));
        return limit < 0 || limit >= results.size() ? results : new ArrayList<>(results.subList(0, limit));
    }

    public List<SearchResult<T>> search(String query, int limit, String... args) throws AssetSearchException, AssetParserException {
        return search(query, limit, false, args);
    }

    /**
     * The query is a String.format template. Each arg is escaped with QueryParser.escape so its
     * Lucene special characters match literally, while the template itself is not escaped. For
     * example, "name:%s" with arg "a+b" becomes name:a\+b. Unlike the plain parsed variant,
     * leading wildcards are not enabled here.
     */
    public synchronized List<SearchResult<T>> search(String query, int limit, boolean isDependenciesSearch, String... args) throws AssetSearchException, AssetParserException {
        if (isEmpty(query)) {
            throw new IllegalArgumentException("Query cannot be null or empty");
        }

        Object[] escapedArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            escapedArgs[i] = QueryParser.escape(args[i]);
        }

        String escapedQuery = String.format(query, escapedArgs);

        LOG.debug("Executing query: {}", escapedQuery);
        try {
            QueryParser qParser = new QueryParser(null, new QueryAnalyzer());
            Query parsedQuery = qParser.parse(escapedQuery);
            return executeQuery(parsedQuery, limit, isDependenciesSearch);
        } catch (IOException | ParseException e) {
            throw new AssetSearchException(String.format("Failed to execute the query %s", escapedQuery), e);
        }
    }

    public synchronized int searchForHits(String query) throws AssetSearchException, AssetParserException {
        return searchForHits(query, false);
    }

    /**
     * Leading wildcards are allowed only for dependencies searches. The count covers every match
     * with no limit, and it uses the currently open searchers without calling updateIndex first.
     */
    public synchronized int searchForHits(String query, boolean isDependenciesSearch) throws AssetSearchException, AssetParserException {
        if (isEmpty(query)) {
            throw new IllegalArgumentException("Query cannot be null or empty");
        }

        LOG.debug("Getting total hits for query: {}", query);
        try {
            QueryParser qParser = new QueryParser(null, new QueryAnalyzer());
            qParser.setAllowLeadingWildcard(isDependenciesSearch);
            Query parsedQuery = qParser.parse(query);
            return getTotalHitsForQuery(parsedQuery, isDependenciesSearch);
        } catch (IOException | ParseException e) {
            throw new AssetSearchException(String.format("Failed to execute the query %s", query), e);
        }
    }

    /**
     * Only configuration types known to createSearchHandler are accepted; others raise
     * AssetSearchException.
     */
    public synchronized List<SearchResult<T>> search(SearchConfiguration searchConfiguration) throws AssetSearchException, AssetParserException {
        SearchHandler searchHandler = createSearchHandler(searchConfiguration);
        return search(searchHandler);
    }

    /**
     * Called once per hit with the hit's stored fields.
     */
    protected abstract SearchResult<T> createSearchResult(Document doc);

    private List<SearchResult<T>> executeQuery(Query query, int limit, boolean isDependenciesSearch) throws IOException, AssetParserException, AssetSearchException {
        // The sync runs before the zero-limit shortcut, so even a call with limit 0 can reopen the
        // readers.
        updateIndex();

        if (limit == 0) {
            return new ArrayList<>();
        }

        IndexSearcher localIndexSearcher;
        IndexReader localIndexReader;
        if (isDependenciesSearch) {
            localIndexSearcher = dependenciesIndexSearcher;
            localIndexReader = dependenciesIndexReader;
        } else {
            localIndexSearcher = indexSearcher;
            localIndexReader = indexReader;
        }

        // A negative limit means all documents of the index
        if (limit < 0) {
            // numDocs counts live documents. For example, limit -1 on an index with 120 live
            // documents asks for 120 hits.
            limit = localIndexReader.numDocs();
        }

        if (limit == 0) {
            // An empty index makes numDocs 0, and Lucene rejects a requested hit count of zero, so
            // 1 is requested instead; the result list is still empty.
            limit = 1;
        }

        TopDocs hits = localIndexSearcher.search(query, limit);

        List<SearchResult<T>> resultList = new ArrayList<>();
        // Hits arrive in the score order given by TopDocs, and that order is kept in the returned
        // list.
        for (ScoreDoc sd : hits.scoreDocs) {
            // The loaded Document holds only stored fields, so only those are visible to
            // createSearchResult.
            Document doc = localIndexSearcher.doc(sd.doc);
            SearchResult<T> result = createSearchResult(doc);
            resultList.add(result);
        }
        return resultList;
    }

    private int getTotalHitsForQuery(Query query, boolean isDependenciesSearch) throws IOException {
        IndexSearcher localIndexSearcher;
        if (isDependenciesSearch) {
            localIndexSearcher = dependenciesIndexSearcher;
        } else {
            localIndexSearcher = indexSearcher;
        }

        TotalHitCountCollector collector = new TotalHitCountCollector();
        localIndexSearcher.search(query, collector);
        return collector.getTotalHits();
    }

    protected SearchHandler createSearchHandler(SearchConfiguration searchConfiguration) throws AssetSearchException {
        // RecursiveSearchConfiguration is the only type mapped to a handler; subclasses can
        // override to add more.
        if (searchConfiguration instanceof RecursiveSearchConfiguration) {
            RecursiveSearchConfiguration recursiveSearchConfiguration = (RecursiveSearchConfiguration) searchConfiguration;
            return new RecursiveSearchHandler(recursiveSearchConfiguration);
        } else {
            throw new AssetSearchException("Unsupported SearchConfiguration type: " + searchConfiguration.getClass().getSimpleName());
        }
    }

    /**
     * The handler receives this searcher and runs its own queries through it, and those re-enter
     * the synchronized methods on the same thread. tryLock does not block: if it fails, the search
     * still runs unlocked, and unlock is called only when the lock was actually taken.
     */
    protected List<SearchResult<T>> search(SearchHandler searchHandler) throws AssetSearchException, AssetParserException {
        boolean isLocked = false;

        // Lock the repository during the search if it supports locking
        if (registry.getRepository() instanceof RepositoryLockable) {
            RepositoryLockable lockable = (RepositoryLockable) registry.getRepository();
            isLocked = lockable.tryLock();
        }

        try {
            return searchHandler.search(this);
        } finally {
            if (isLocked) {
                RepositoryLockable lockable = (RepositoryLockable) registry.getRepository();
                lockable.unlock();
            }
        }
    }

    /**
     * Whitespace-only strings count as empty, so a query of "   " is rejected.
     */
    private boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
