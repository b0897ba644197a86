package com.zallador.platform.registry.spi.search;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.spi.Messages;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.Repository.Change;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.analysis.SearchAnalyser;
import com.zallador.platform.repository.search.analysis.SearchAnalyserWrapper;
import com.zallador.platform.repository.search.index.AssetIndex;
import com.zallador.platform.repository.search.parser.AssetParser;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.repository.util.RepositoryUtils;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.FSLockFactory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.NIOFSDirectory;
import org.slf4j.Logger;

/**
 * This is the implementation class of AssetIndexer which provides asset indexing and management interfaces.
 */
public class AssetIndexImpl implements AssetIndex {

    private AssetParser assetParser;

    private IndexWriter indexWriter;

    private IndexWriter dependenciesIndexWriter;

    private Repository repository;

    private Registry<?> registry;

    /**
     * Slf4j Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AssetIndexImpl.class);

    /**
     * Last state of repository index.
     */
    private RepositoryState repositoryState = null;

    private static final String REPO_STATE_FILE_NAME = "repositoryState";

    private static final String LAST_REPO_STATE_DIRECTORY_PREFIX = "repositoryStateOf_";

    /**
     * File that keeps the state of repository when dependencies last computed.
     */
    private File repositoryStateFile = null;

    private static final String DOC_ID = "id";

    private Path registryRoot = null;

    /**
     * Constructor of the class that will initialize the index writer at directory 'indexDirectory'.
     * 
     * @param indexDirectory
     *            the directory in which the that will hold the document Index should be created
     * @param dependencyIndexDirectory
     *            the directory in which the dependencies documents index should be created
     * @param assetParser
     *            The asset parser.
     * @param registry
     *            the wrapping registry
     * @throws IOException
     *             If {@link IndexWriter} could not been initialized with given indexDirectory.
     * @throws AssetParserException
     *             If the indexable content cannot be parsed.
     * @throws IllegalArgumentException
     *             If any of the arguments are <code>null</code>.
     */
    public AssetIndexImpl(Path indexDirectory, Path dependencyIndexDirectory, AssetParser assetParser,
            Registry registry) throws IOException, AssetParserException {
        // Arguments are checked before any field is set, so a rejected call opens no writer and
        // leaves no lock behind.
        if (indexDirectory == null) {
            throw new IllegalArgumentException("The index directory should not be null");
        }
        if (dependencyIndexDirectory == null) {
            throw new IllegalArgumentException("The dependencies index directory should not be null");
        }
        if (assetParser == null) {
            throw new IllegalArgumentException("The asset parser should not be null");
        }
        if (registry == null) {
            throw new IllegalArgumentException("The registry should not be null");
        }
        this.assetParser = assetParser;
        this.registry = registry;

        this.repository = registry.getRepository();
        // This must run before the sync below, since it loads the last persisted state or leaves
        // it null for a fresh or stateless index.
        initIndexerDirectories(indexDirectory);

        this.indexWriter = initWriter(indexDirectory);
        LOG.debug("'Asset Indexer' writer initialized.");

        try {
            this.dependenciesIndexWriter = initWriter(dependencyIndexDirectory);
        } catch (IOException e) {
            indexWriter.close();
            indexWriter.getDirectory().close();
            throw e;
        }
        LOG.debug("'Asset Dependencies Indexer' writer initialized.");
        try {
            Diff diff = repository.sync(repositoryState);

            // The new state is persisted before indexing starts.
            repositoryState = diff.getEndState();
            RepositoryUtils.persistRepositoryState(repositoryStateFile, repositoryState);

            // A full reindex of all indexable content runs when the repository changed or the
            // index is empty; an empty index covers a newly created index directory.
            if (!diff.getChanges().isEmpty() || indexWriter.numDocs() == 0) {
                // The lock is held for the whole reindex and is released in finally even when
                // parsing or I/O fails.
                RepositoryLockableUtil.lockRepository(repository);
                try {
                    indexAndCommit(registry.getIndexableContent());
                } finally {
                    RepositoryLockableUtil.unlockRepository(repository);
                }
            }
        } catch (IOException | AssetParserException | RepositoryException e) {
            // On failure both indexes are emptied and closed before rethrowing, so the instance
            // cannot be used afterwards.
            destroyWriterInternal();
            throw e;
        }

        // This is set only after a successful start; applyFileChange relies on it to filter
        // changes.
        registryRoot = Paths.get(repository.getLocalStore()).resolve(registry.getRegistryFolder());

    }

    private void initIndexerDirectories(Path indexDirectory) throws IOException {
        File indexedDocumentsDirectory = indexDirectory.toFile();

        // indexDirectory must have a parent. For /data/index the state file is
        // /data/repositoryStateOf_index/repositoryState, a sibling of the index.
        repositoryStateFile = indexDirectory.getParent().resolve(
                LAST_REPO_STATE_DIRECTORY_PREFIX + indexDirectory.getFileName())
                .resolve(REPO_STATE_FILE_NAME).toFile();

        // When the index directory exists, a present state file is reused. Otherwise an empty one
        // is created and the state stays null.
        if (indexedDocumentsDirectory.exists()) {
            if (!repositoryStateFile.exists()) {
                if (!repositoryStateFile.getParentFile().exists() && !repositoryStateFile.getParentFile().mkdirs()) {
                    String errorMessage = "Repository state directory could not be created! ";
                    LOG.debug(errorMessage + repositoryStateFile.getParentFile().getAbsolutePath());
                    throw new IOException(errorMessage + repositoryStateFile.getParentFile().getName());
                }
                if (!repositoryStateFile.createNewFile()) {
                    String errorMessage = "Repository state file could not be created! ";
                    LOG.debug(errorMessage + repositoryStateFile.getAbsolutePath());
                    throw new IOException(errorMessage + repositoryStateFile.getName());
                }
            } else {
                // This is the only path that restores a previous state.
                repositoryState = RepositoryUtils.getRepositoryState(repository, repositoryStateFile);
            }
        } else {
            // For a new index directory, any old state file is deleted and recreated empty. The
            // state then starts null, and the empty index forces a full reindex.
            if (!indexedDocumentsDirectory.mkdirs()) {
                String errorMessage = "Indexer directory for 'lucine index documents' could not be created! ";
                LOG.debug(errorMessage + indexedDocumentsDirectory.getAbsolutePath());
                throw new IOException(errorMessage + indexedDocumentsDirectory.getName());
            }

            if (repositoryStateFile.exists() && !repositoryStateFile.delete()) {
                String errorMessage = "Repository state file could not be deleted! ";
                LOG.debug(errorMessage + repositoryStateFile.getAbsolutePath());
                throw new IOException(errorMessage + repositoryStateFile.getName());
            }
            if (!repositoryStateFile.getParentFile().exists() && !repositoryStateFile.getParentFile().mkdirs()) {
                String errorMessage = "Repository state directory could not be created! ";
                LOG.debug(errorMessage + repositoryStateFile.getParentFile().getAbsolutePath());
                throw new IOException(errorMessage + repositoryStateFile.getParentFile().getName());
            }
            if (!repositoryStateFile.createNewFile()) {
                String errorMessage = "Repository state file could not be created! ";
                LOG.debug(errorMessage + repositoryStateFile.getAbsolutePath());
                throw new IOException(errorMessage + repositoryStateFile.getName());
            }
        }
    }

    /**
     * The search index is committed before the dependencies index.
     */
    private void indexAndCommit(Iterable<Path> filesToIndex) throws IOException, AssetParserException {
        indexFiles(filesToIndex, false);
        commitIndex();
        commitDependenciesIndex();
    }

    private void indexFiles(Iterable<Path> filesToIndex, boolean dependenciesOnly) throws IOException,
            AssetParserException {
        // A file that fails to parse is logged and skipped. An IOException still aborts the whole
        // loop.
        for (Path path : filesToIndex) {
            try {
                addToIndex(path.toFile(), dependenciesOnly);
            } catch (AssetParserException e) {
                LOG.error(Resources.getMessage(Messages.class.getClassLoader(), "[OGILARE0038]"), path);
            }
        }
    }

    /**
     * An empty map returns before any removal, so earlier documents of this file stay indexed.
     */
    private void addToIndex(File file, boolean dependenciesOnly) throws AssetParserException, IOException {
        Map<String, List<Document>> documentsMap = assetParser.parse(file);
        if (documentsMap.isEmpty()) {
            LOG.debug("The parser returned an empty documents map, nothing to add to index");
            return;
        }

        // Dependency documents are always added. When only rebuilding dependencies, the search
        // index is left alone.
        if (!dependenciesOnly) {
            addDocuments(documentsMap, file);
        }
        addDependenciesDocuments(documentsMap, file);
    }

    @Override
    public Directory getIndexDirectory() {
        return indexWriter.getDirectory();
    }

    @Override
    public Directory getDependenciesIndexDirectory() {
        return dependenciesIndexWriter.getDirectory();
    }

    private IndexWriter initWriter(Path indexDirectory) throws IOException {
        LOG.debug("Initializing 'Asset Indexer' writer for directory " + indexDirectory);

        Directory directory;
        // create an index writer based on the directory in which the document Index should be stored
        final String osNameProperty = System.getProperty(SystemHelperUtil.OS_NAME_PROPERTY);
        // A missing os.name fails construction instead of picking a default directory type.
        if (osNameProperty == null) {
            throw new IOException(SystemHelperUtil.OS_NAME_PROPERTY + " property is not set.");
        }
        // On HP-UX an NIO directory with the default file-system lock factory is used. Elsewhere
        // FSDirectory.open picks the implementation.
        if (SystemHelperUtil.isHewlettPackardUnixSystem(osNameProperty)) {
            // On HP-UX use an NIO directory with the default file system lock factory.
            directory = new NIOFSDirectory(indexDirectory, FSLockFactory.getDefault());
        } else {
            directory = FSDirectory.open(indexDirectory);
        }
        LOG.debug("Asset Index Writer of " + directory.getClass().getName() + "  is initialized.");
        try {
            // if the lock is already taken, LockObtainFailedException will be thrown.
            directory.obtainLock(IndexWriter.WRITE_LOCK_NAME).close();
        } catch (LockObtainFailedException e) {
            // The lock is taken and released at once as a probe, so an index already held
            // elsewhere fails here with a logged message. The IndexWriter below acquires it again.
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), "[OGILARE0039]", indexDirectory));
            directory.close();
            throw e;
        }

        // create an analyzer that will be used to parse text while documents are build

        SearchAnalyserWrapper analyzer = new SearchAnalyserWrapper(new SearchAnalyser());

        // create configuration that will be used to instantiate indexwriter
        IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyzer);

        return new IndexWriter(directory, indexWriterConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyWriter() throws IOException {
        destroyWriterInternal();
    }

    /**
     * Attempt to delete indexes and close index writer stream.
     * 
     * @throws IOException
     *             is thrown if indexwriter delete all operation fails.
     */
    private void destroyWriterInternal() throws IOException {
        // deleteAll followed by close commits the empty index on disk. The directory is closed
        // only after its writer. A second call only logs.
        if (indexWriter != null && indexWriter.isOpen()) {
            indexWriter.deleteAll();
            indexWriter.close();
            indexWriter.getDirectory().close();
        } else {
            LOG.debug("An attempt to close non-exisiting or already closed index writer stream occurred.");
        }

        if (dependenciesIndexWriter != null && dependenciesIndexWriter.isOpen()) {
            dependenciesIndexWriter.deleteAll();
            dependenciesIndexWriter.close();
            dependenciesIndexWriter.getDirectory().close();
        } else {
            LOG.debug("An attempt to close non-exisiting or already closed dependency index writer stream occurred.");
        }
    }

    /**
     * The parser map must contain a list under this key.
     */
    private void addDocuments(Map<String, List<Document>> documents, File indexedFile) throws IOException {
        final List<Document> searchDocuments = documents.get("searchDocuments");
        // Old documents of the file are deleted before the new ones are added. A term deletion
        // only hits documents added before it, so the new list survives.
        removeIndexedFileDocuments(indexedFile);
        for (Document document : searchDocuments) {
            // StringField is not tokenized, so the whole path matches the Term used for removal.
            // toString and getPath give the same string.
            document.add(new StringField(DOC_ID, indexedFile.toString(), Field.Store.YES));            
        }
        this.indexWriter.addDocuments(searchDocuments);
    }

    private void addDependenciesDocuments(Map<String, List<Document>> documents, File indexedFile) throws IOException {
        final List<Document> dependenciesDocuments = documents.get("dependencyDocuments");
        removeIndexedDependenciesDocuments(indexedFile);
        for (Document document : dependenciesDocuments) {
            document.add(new StringField(DOC_ID, indexedFile.toString(), Field.Store.YES));
       }
        this.dependenciesIndexWriter.addDocuments(dependenciesDocuments);
    }

    /**
     * Changes become visible to readers opening the directory only after commit.
     */
    private void commitIndex() throws IOException {
        indexWriter.commit();
        indexWriter.flush();
    }

    private void commitDependenciesIndex() throws IOException {
        dependenciesIndexWriter.commit();
        dependenciesIndexWriter.flush();
    }

    /**
     * The deletions are buffered and become durable only at the next commit.
     */
    public void delete() throws IOException {
        indexWriter.deleteAll();
        deleteDependenciesIndex();
    }

    private void deleteDependenciesIndex() throws IOException {
        dependenciesIndexWriter.deleteAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean syncIndex() throws IOException, AssetSearchException {
        LOG.debug("Synchronizing the asset indexer with {} repository.", repository.getName());
        // One lock spans the local sync, the diff, indexing and the commits.
        RepositoryLockableUtil.lockRepository(repository);
        try {
            if (repository instanceof RepositoryLockable) {
                // explicitly sync the local store only if the underlying repository supports locking
                repository.syncLocal();
            }
            // The diff is taken from the last persisted state.
            Diff diff = repository.sync(repositoryState);
            return indexChanges(diff);
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    /**
     * Indexes the changes from the repository.
     * 
     * @param diff
     *            contains the changes that occurred in the repository .
     * @return true if indexing has changed
     * @throws IOException
     *             if an I/O exception occurs.
     * @throws AssetSearchException
     *             If searched file type cannot be resolved.
     */
    private boolean indexChanges(Diff diff) throws IOException, AssetSearchException {
        // The state advances and is persisted only after all changes are applied and committed.
        // A file that fails to parse is still not retried until it changes again.
        Map<URI, Change> changes = diff.getChanges();
        boolean hasChanges = false;
        for (Iterator<Entry<URI, Change>> iterator = changes.entrySet().iterator(); iterator.hasNext();) {
            Entry<URI, Change> fileChange = iterator.next();
            try {
                if (applyFileChange(fileChange)) {
                    hasChanges = true;
                }
            } catch (AssetParserException e) {
                LOG.error(Resources.getMessage(Messages.class.getClassLoader(), "[OGILARE0038]"), fileChange.getKey()
                        .getPath());
            }
        }
        // Commit happens only if at least one change inside the registry folder was applied.
        if (hasChanges) {
            commitIndex();
            commitDependenciesIndex();
        } else {
            LOG.debug("Synchronization with {}  completed with no changes.", repository.getName());
        }
        this.repositoryState = diff.getEndState();
        RepositoryUtils.persistRepositoryState(repositoryStateFile, repositoryState);

        return hasChanges;

    }

    private boolean applyFileChange(Entry<URI, Change> fileChange) throws AssetParserException, IOException,
            AssetSearchException {
        File changedFile = new File(fileChange.getKey().getPath());
        // Changes outside the registry folder are skipped and do not count as changes.
        // Path.startsWith compares whole name elements, so /store/reg2 is not under /store/reg.
        if (!changedFile.toPath().startsWith(registryRoot)) {
            return false;
        }

        Change changeType = fileChange.getValue();

        // Added and modified files both replace their earlier documents through addToIndex.
        if (changeType == Change.ADDED || changeType == Change.MODIFIED) {
            addToIndex(changedFile, false);
        } else if (changeType == Change.REMOVED) {
            removeIndexedFileDocuments(changedFile);
            removeIndexedDependenciesDocuments(changedFile);
        } else {
            // An unknown change type aborts the loop before any commit. The new state is not
            // persisted.
            throw new AssetSearchException("Unknown change type detected! > " + changeType);
        }
        return true;
    }

    /**
     * Remove indexed index documents which are indexed from deleted file.
     * 
     * @param removedFile
     *            deleted file from repository.
     * @throws IOException
     *             if an I/O error occurs.
     */
    private void removeIndexedFileDocuments(File removedFile) throws IOException {
        this.indexWriter.deleteDocuments(new Term(DOC_ID, removedFile.getPath()));
    }

    /**
     * Remove indexed dependency documents which are indexed from deleted file.
     * 
     * @param removedFile
     *            deleted file from repository.
     * @throws IOException
     *             if an I/O error occurs.
     */
    private void removeIndexedDependenciesDocuments(File removedFile) throws IOException {
        this.dependenciesIndexWriter.deleteDocuments(new Term(DOC_ID, removedFile.getPath()));
    }

    @Override
    public void recreateDependenciesIndex() throws IOException, AssetParserException {

        // Only the dependencies index is cleared and rebuilt. Nothing becomes durable until the
        // commit at the end.
        deleteDependenciesIndex();
        indexFiles(registry.getIndexableContent(), true);
        commitDependenciesIndex();
    }

    @Override
    public File getRepoStateFile() {
        return repositoryStateFile;
    }
}
