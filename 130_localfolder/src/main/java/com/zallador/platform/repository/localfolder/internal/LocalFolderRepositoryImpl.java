/*
 * Keeps a point-in-time view of a local directory tree as a map from file URI to MD5 checksum, and
 * reports changes as diffs between such views. open reads the configuration, walks the tree with
 * FileTreeMd5ChecksumCreator, stores the scan as lastKnownState and records a diff from an empty
 * state as the initial diff. sync walks the tree again, diffs against a given or the last known
 * state, then makes the new scan the last known state. createArtifactLocation and sync need a
 * successful open first, which assertOpen enforces; close only clears the open flag. The sync-back
 * and sync-local operations throw.
 */
package com.zallador.platform.repository.localfolder.internal;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.DiffBuilder;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.repository.localfolder.LocalFolderRepositoryConstants;
import com.zallador.platform.repository.localfolder.LocalFolderRepositoryState;
import com.zallador.platform.repository.localfolder.internal.util.MapValuesUtil;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Class provides a repository implementation for a local folder.
 *
 * This repository doesn't support any failback options (like sync back, sync local, sync back force, etc.),
 * only fetching the changes is supported.
 */
@Component(name = LocalFolderRepositoryConstants.TYPE_LOCALFOLDER + ".factory", factory = "repository.component",
    service = { Repository.class, BinaryRepository.class },
    property = { "type=" + LocalFolderRepositoryConstants.TYPE_LOCALFOLDER })
public class LocalFolderRepositoryImpl implements Repository, BinaryRepository {

    private static final Logger LOG = LoggerFactory.getLogger(LocalFolderRepositoryImpl.class);

    private static final ZoneId zoneId = ZoneId.systemDefault();

    // Set from the required "name" configuration entry in open.
    private String name;
    // Root of the scanned tree, from the required "localStore" entry, which is parsed as a URI and
    // turned into a Path.
    private Path localStore;
    // When true, checksums cover file bytes; when false, only path, modification time and length,
    // so a content change that keeps all three goes unseen.
    private boolean scanContent = false;

    // Scan that sync diffs against when it is given a null state; replaced after every successful
    // sync.
    private LocalFolderRepositoryState lastKnownState;
    // Volatile so that close on one thread is seen by assertOpen on another.
    private volatile boolean isOpen;
    /** Last update time used to specify age of artifacts in repo **/
    private long lastUpdate;

    // Diff from an empty state to the scan made in open; stays null until open succeeds.
    private Diff initialSyncDiff = null;

    //--- Operations (local folder integration service) ---------------------------------------------

    @Activate
    public void open(Map<String, Object> config) {

        // Objects.toString turns a null value into the string "null" instead of failing.
        Function<Object, String> toStringFunction = Objects::toString;
        Function<Object, URI> toUriFunction = toStringFunction.andThen(URI::create);

        // MapValuesUtil.applyOnRequiredValue reads the named entry and applies the conversion to
        // it.
        name = MapValuesUtil.applyOnRequiredValue(config, "name", toStringFunction);
        localStore = MapValuesUtil.applyOnRequiredValue(config, "localStore", toUriFunction.andThen(Paths::get));
        // A missing key gives false, and so does any string other than "true" in any letter case.
        scanContent = Boolean.valueOf((String)config.get(LocalFolderRepositoryConstants.SCAN_CONTENT));

        // Cleared first so that a failed scan below leaves no state from an earlier open.
        lastKnownState = null;

        FileTreeMd5ChecksumCreator checksumCreator = new FileTreeMd5ChecksumCreator(scanContent);
        try {
            // Visits every file under the store; the visitor fills its checksum map and tracks the
            // newest modification time it sees.
            Files.walkFileTree(Paths.get(this.getLocalStore()), checksumCreator);
            lastKnownState =
                new LocalFolderRepositoryStateImpl(UUID.randomUUID(), localStore.toUri(), checksumCreator.getMd5ChecksumsOfAllFilesInTree());
            
            // Set only after the scan succeeds, so a failed open leaves the repository closed and
            // assertOpen rejects later calls.
            this.isOpen = true;
            // Newest modification time among the visited files, in milliseconds.
            this.lastUpdate = checksumCreator.lastUpdate;
            
            // Each scanned file is missing from the empty start state, so every file is reported
            // as added; for a tree with 3 files the diff holds 3 added, 0 removed and 0 modified.
            initialSyncDiff = diff(new EmptyLocalFolderRepositoryState(localStore.toUri()), lastKnownState);
            LOG.debug("LastUpdate value after openning: " + lastUpdate);
        } catch (IOException e) {
            // The debug log gets the full store URI, while the thrown exception names only the
            // folder's last path element.
            LOG.debug(Resources.getMessage(this.getClass().getClassLoader() ,"OGILARE0011", this.getLocalStore()));
            throw new RepositoryException(Resources.getMessage(this.getClass().getClassLoader(), "OGILARE0011", Paths.get(this.getLocalStore()).getFileName()));
        }

        // Checked first so the configuration string is built only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Initialized '{}' LocalFolderRepository using configuration: {}",
                getName(),
                config.entrySet().stream().map(entry -> String.format("%s=%s", entry.getKey(), entry.getValue())).collect(Collectors.joining(", ")));
        }

    }

    @Deactivate
    public void close() {
        // Only clears the flag; the name, store and last known state stay in place.
        this.isOpen = false;
        LOG.debug("Stopping '{}' LocalFolderRepository", getName());
    }

    //--- Properties (local folder metadata) --------------------------------------------------------

    @Override
    public String getType() {
        return LocalFolderRepositoryConstants.TYPE_LOCALFOLDER;
    }

    @Override
    public String getName() {
        // Null until open has read the configuration.
        return name;
    }

    @Override
    public URI getLocalStore() {
        // Derived from the Path on each call rather than stored.
        return localStore.toUri();
    }

    @Override
    public URI getRemoteStore() {
        if(LOG.isDebugEnabled()) {
            LOG.debug(Messages.WARN_DOES_NOT_HAVE_A_REMOTE_STORE);
        }
        // There is no remote side, so the local store is returned in its place.
        return getLocalStore();
    }


    //--- Operations --------------------------------------------------------------------------------


    /**
     * For an arbitrary set of artifact coordinates, return a URI that contains the artifact's associated
     * binary content. The binary does not necessarily have to be in the repository.
     *
     * @param artifactCoordinates the artifact coordinates
     * @return the location of the artifact inside the local store
     */
    public URI createArtifactLocation(Map<String, String> artifactCoordinates) throws IOException
    {
        // Throws IllegalStateException unless open succeeded and close has not been called since.
        assertOpen();

        // verify input parameter
        artifactCoordinates = new HashMap<>(artifactCoordinates);

        // Each known key is removed from the copy, so whatever is left afterwards is a key this
        // method does not know; the copy keeps the caller's map unchanged.
        String group = artifactCoordinates.remove("group");
        // Null, empty or blank values throw IllegalArgumentException; the same holds for artifact
        // and extension.
        validateStringParameter(group);

        String artifact = artifactCoordinates.remove("artifact");
        validateStringParameter(artifact);

        String extension = artifactCoordinates.remove("extension");
        validateStringParameter(extension);


        // these will be ignored
        artifactCoordinates.remove("packaging");
        // Version, packaging and classifier are accepted but do not affect the location.
        artifactCoordinates.remove("version");
        artifactCoordinates.remove("classifier");

        // Any key other than the six handled above is rejected here.
        if (!artifactCoordinates.isEmpty()) {
            throw new IllegalArgumentException("Unrecognized artifact coordinates: " + artifactCoordinates);
        }

        // build the URI
        StringBuilder location = new StringBuilder();
        // Dots in the group become path separators; group "org.example", artifact "lib" and
        // extension "jar" give "org/example/lib.jar".
        location.append(group.replace('.', '/'));

        location.append('/').append(artifact);

        location.append("." + extension);

        try {
            // The relative path is appended to the string form of the store URI, so a store of
            // file:/data/repo/ gives file:/data/repo/org/example/lib.jar; the file need not exist.
            return new URI(this.getLocalStore() + location.toString());
        } catch (Exception e) {
            // A location that is not valid URI syntax surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private boolean isNullOrEmpty(String str) {
        // Trimming makes a value of only spaces count as empty.
        return (str == null || str.trim().isEmpty());
    }

    private void validateStringParameter(String str) {
        if (isNullOrEmpty(str)) {
            throw new IllegalArgumentException();
        }
    }


    /**
 * Return the diff of this repository since a given state.
 *
 * If the state is null, the last known state is used.
 *
 * @param previousState the state to compare against
 * @return the diff between the given state and the current state
 */
    public Diff sync(RepositoryState previousState) throws RepositoryException {

        assertOpen();

        // With no state given, the diff covers what changed since the previous sync, or since open
        // if there was none.
        if (previousState == null) {
            previousState = lastKnownState;
        }
        // Rejects states of another type or taken from a different store before any scan is done.
        LocalFolderRepositoryState previousLocalFolderState = assertValidState(previousState);

        Map<URI, String> currentMd5FileChecksums;

        // A new visitor per scan, so checksums and modification times from earlier scans never mix
        // in.
        FileTreeMd5ChecksumCreator checksumCreator = new FileTreeMd5ChecksumCreator(scanContent);
        try {
            Files.walkFileTree(Paths.get(this.getLocalStore()), checksumCreator);
            currentMd5FileChecksums = checksumCreator.getMd5ChecksumsOfAllFilesInTree();
        } catch (IOException e) {
            LOG.debug(Resources.getMessage(this.getClass().getClassLoader() ,"OGILARE0011", this.getLocalStore()));
            throw new RepositoryException(Resources.getMessage(this.getClass().getClassLoader(), "OGILARE0011", Paths.get(this.getLocalStore()).getFileName()));
        }

        // Each scan gets a random UUID, so it is never equal to an earlier state even when the
        // checksums match.
        LocalFolderRepositoryState currentState =
            new LocalFolderRepositoryStateImpl(UUID.randomUUID(), localStore.toUri(), currentMd5FileChecksums);

        // The result is the later of the folder's own modification time and the newest file time
        // seen in the scan; a deletion can move the folder time past every remaining file.
        lastUpdate = Paths.get(this.getLocalStore()).toFile().lastModified();
        if (lastUpdate < checksumCreator.lastUpdate) {
            lastUpdate = checksumCreator.lastUpdate;
        }
        LOG.debug("LastUpdate value after sync: " + lastUpdate);

        // Computed before lastKnownState is replaced; an exception here or in the scan leaves the
        // previous state in place.
        Diff diff = diff(previousLocalFolderState, currentState);

        lastKnownState = currentState;
        return diff;
    }

    // Only fetching changes is supported; this and the two operations below always throw.
    public boolean syncBack() throws RepositoryException {

        throw new UnsupportedOperationException("Unsupported operation sync back");

    }

    public boolean syncBackForce() throws RepositoryException {

        throw new UnsupportedOperationException("Unsupported operation sync back force");

    }

    public Diff syncLocal() throws RepositoryException {

        throw new UnsupportedOperationException("Unsupported operation sync local");

    }

//--- Internal Operations (local folder support) ------------------------------------------------

    private Diff diff(LocalFolderRepositoryState startRepositoryState, LocalFolderRepositoryState endRepositoryState) throws RepositoryException {
        // The builder holds both states and collects the added, removed and modified URIs.
        DiffBuilder<LocalFolderRepositoryState> diffBuilder = new DiffBuilder<>(startRepositoryState, endRepositoryState);
        evaluateDiffInChecksums(diffBuilder);
        return diffBuilder.build();
    }

    private void evaluateDiffInChecksums(DiffBuilder<LocalFolderRepositoryState> diffBuilder) {
        // With start {a:X, b:Y} and end {b:Z, c:W}, these three steps report c as added, a as
        // removed and b as modified.
        identifyAddedFiles(diffBuilder);
        identifyDeletedFiles(diffBuilder);
        identifyModifiedFiles(diffBuilder);
    }

    // A file counts as added when its URI is in the end state but not in the start state.
    private void identifyAddedFiles(DiffBuilder<LocalFolderRepositoryState> diffBuilder) {
        Map<URI, String> oldFileChecksums = diffBuilder.getStartState().getFileChecksums();
        for (URI possiblyNewFile : diffBuilder.getEndState().getFileChecksums().keySet()) {
            if (!oldFileChecksums.containsKey(possiblyNewFile)) {
                diffBuilder.added(possiblyNewFile);
            }
        }
    }

    // A file counts as removed when its URI is in the start state but not in the end state.
    private void identifyDeletedFiles(DiffBuilder<LocalFolderRepositoryState> diffBuilder) {
        Map<URI, String> newFileChecksums = diffBuilder.getEndState().getFileChecksums();
        for (URI possiblyDeletedFile : diffBuilder.getStartState().getFileChecksums().keySet()) {
            if (!newFileChecksums.containsKey(possiblyDeletedFile)) {
                diffBuilder.removed(possiblyDeletedFile);
            }
        }
    }

    private void identifyModifiedFiles(DiffBuilder<LocalFolderRepositoryState> diffBuilder) {
        Map<URI, String> oldFileChecksums = diffBuilder.getStartState().getFileChecksums();
        Map<URI, String> newFileChecksums = diffBuilder.getEndState().getFileChecksums();

        // Copied so that retainAll does not change the start state's key set; the copy keeps only
        // URIs present in both states.
        Set<URI> commonFiles = new HashSet<>(oldFileChecksums.keySet());
        commonFiles.retainAll(newFileChecksums.keySet());

        for (URI possiblyModifiedFile : commonFiles) {
            String oldMd5Checksum = oldFileChecksums.get(possiblyModifiedFile);
            String newMd5Checksum = newFileChecksums.get(possiblyModifiedFile);
            // The visitor leaves out files whose checksum could not be computed, so files in both
            // maps carry a checksum to compare.
            if (!newMd5Checksum.equals(oldMd5Checksum)) {
                diffBuilder.modified(possiblyModifiedFile);
            }
        }
    }

//--- Internal OSGi Operations (local folder support) ------------------------------------------------

    private LocalFolderRepositoryState assertValidState(RepositoryState state) throws RepositoryException {
        // Only local folder states carry the checksum map and store URI that the diff needs.
        if (!(state instanceof LocalFolderRepositoryState)) {
            throw new IllegalArgumentException(
                Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(), "OGILARE0016", LocalFolderRepositoryState.class.getName(), state.getClass().getName()));
        }

        LocalFolderRepositoryState localfolderState = (LocalFolderRepositoryState) state;
        // A state from another store would make every file look added or removed, so it is
        // refused.
        if (!localStore.toUri().equals(localfolderState.getLocalRepoStore())) {
            LOG.debug(
                Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(), "OGILARE0022", state, localfolderState.getLocalRepoStore(), localStore.toUri()));

            throw new RepositoryException(
                Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(), "OGILARE0022",
                    state, Paths.get(localfolderState.getLocalRepoStore()).getFileName(), localStore.getFileName()));
        }
        return localfolderState;
    }

    /**
     * Asserts that this repository is in an open state and throws an exception if it's not.
     */
    private void assertOpen() throws IllegalStateException {
        // The message key is looked up through the class loader of the shared repository Messages
        // class; the log gets the absolute path and the exception only the folder name.
        if (!isOpen) {
            LOG.debug(
                Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(), "OGILARE0021", localStore.toFile().getAbsolutePath()));
            throw new IllegalStateException(
                Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(), "OGILARE0021", localStore.getFileName()));
        }
    }

    // lastUpdate is reassigned by open and sync(RepositoryState); sync() runs before it is read.
    public long getLastUpdate() {
      sync();    
      return lastUpdate;
    }
    
    // Null if open never succeeded; otherwise the diff made once in open, unaffected by later
    // syncs.
    public Diff getInitialSyncDiff() {
      return initialSyncDiff;
    }
}
