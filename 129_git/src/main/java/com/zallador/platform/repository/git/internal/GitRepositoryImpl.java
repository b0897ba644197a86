/*
 * Backs a named repository component with a local JGit working tree that can mirror a remote
 * reached with username/password credentials or an SSH key. Activation copies the configuration
 * map into fields and, unless lazy initialization is requested, opens, creates or clones the local
 * store. Most operations go through ensureInitialized or assertOpen, so when initialization is
 * delayed the first use performs it. Syncing fetches and hard-resets to the remote branch, then
 * reports a Diff of file URIs between two HEAD commit states. Syncing back commits all
 * working-tree changes, can tag them, and pushes branches and tags; these entry points first
 * consult the inherited lock and mostly run synchronized on the instance.
 */
package com.zallador.platform.repository.git.internal;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.repository.lock.AbstractRepository;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.DiffBuilder;
import com.zallador.platform.repository.Messages;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryFilter;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.repository.git.GitException;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.git.GitRepositoryState;
import com.zallador.platform.repository.git.util.GitLfsHandler;
import com.zallador.platform.repository.git.util.GitWrapper;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.FilterFailedException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lfs.Lfs;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.lib.AnyLongObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FileUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Registered as a factory component under "repository.component" with property type=git, and
 * published as BinaryRepository, Repository and GitRepository, so consumers of any of the three
 * receive this implementation.
 */
@Component(name = "git.factory", factory = "repository.component", service = { BinaryRepository.class,
        Repository.class, GitRepository.class }, property = "type=git")
public class GitRepositoryImpl extends AbstractRepository
        implements GitRepository, RepositoryFilter, BinaryRepository {

    private static final Logger LOG = LoggerFactory.getLogger(GitRepositoryImpl.class);

    // Passed in seconds to setTimeout on every transport command built by
    // createAuthorizedRemoteAccessCommand, unless "networkReadTimeout" overrides it.
    private static final int NETWORK_READ_TIMEOUT_DEFAULT_SECONDS = 10;
    // Counts retries, not calls: the transport callWithRetry runs a command up to
    // networkOperationAttempts + 1 times, so the default of 1 allows two tries.
    private static final int NETWORK_OPERATION_ATTEMPTS_DEFAULT = 1;
    // The reset retry loop runs attempt 0 through 2, so a failing reset is tried three times in
    // total.
    private static final int RESET_OPERATION_RETRIES = 2;
    // Milliseconds slept between reset attempts; three attempts therefore wait 2 × 500 ms = 1 s at
    // most.
    private static final int RESET_OPERATION_RETRIES_INTERVAL = 500;
    // Floor for clone attempts: a configured networkOperationAttempts of 1 is raised to 3 clone
    // tries, while 5 stays 5.
    private static final int LEAST_CLONE_OPERATION_ATTEMPTS = 3;

    // May still be null when open runs, so registerError and unregisterError check it before use.
    private ComponentErrorsRegistry componentErrorsRegistry;

    private String name;
    // Root of the working tree; the repository metadata lives in its ".git" child, and its parent
    // is used as the ceiling directory when looking for an existing repository.
    private Path localStore;
    // Null means a purely local repository: no fetch during sync, no push during syncBack, and
    // initGit creates a new repository instead of cloning.
    private URI remoteStore;
    // Requested branch; null keeps whatever branch init or clone checks out by default.
    private String branch;
    private String userName;
    private String userPass;
    private Path publicKey;
    private Path knownHosts;
    private Path privateKey;
    private String privateKeyPass;
    private Integer networkReadTimeout;
    private Integer networkOperationAttempts;
    private Boolean lazyInitialization;

    // Null until initGit opens, creates or clones a repository; initGit uses the null check to run
    // only once, and cleanUpAndCloneFromScratch replaces the instance.
    private Git git;
    // Built around git at the very end of initGit, after any remote switch, so it wraps the final
    // Git instance; syncBack, syncLocal, push and LFS downloads go through it.
    private GitWrapper gitWrapper;

    // Volatile because ensureInitialized reads it without holding the monitor; initGit sets it
    // only after git and gitWrapper are assigned, and close clears it.
    private volatile boolean isOpen;

    // Committer time of HEAD in epoch milliseconds, refreshed by initGit and by every getState
    // call that finds a commit; stays 0 while HEAD has no commit.
    private long lastCommit;

    // Directory names rejected by getValidFoldersFilter.
    private static final List<String> invalidFolders = Collections
            .singletonList(
                    ".git"
            );
    // Remembers which LFS object id each artifact URI last resolved to, so a changed pointer lets
    // createArtifactLocation delete the previously downloaded media file.
    private Map<URI, AnyLongObjectId> pointerFilesToValuesMap = new HashMap<>();

    // Null until initGit runs; afterwards it holds the changes between the state found at startup
    // and the state after opening, switching or cloning.
    private Diff initialSyncDiff = null;

    // Redirects JSch log messages to SLF4J
    static {
        // Runs once per class load and installs the bridge as JSch's global logger, so every JSch
        // session in the process logs through SLF4J.
        JSchLoggerBridge.init();
    }

    // Injected by the component runtime; open reports activation failures to it.
    @Reference
    public void setComponentErrorsRegistry(ComponentErrorsRegistry componentErrorsRegistry) {
        this.componentErrorsRegistry = componentErrorsRegistry;
    }

    // Required keys throw NullPointerException and bad numbers throw NumberFormatException before
    // the try block, so those failures are not registered with the error registry; only failures
    // from initGit are registered and then rethrown.
    @Activate
    public void open(final Map<String, Object> config) {
        // Transformers
        final Function<Object, String> toString = Objects::toString;
        // Secure values may arrive as char[]; anything else is cast to String, so a value of
        // another type throws ClassCastException.
        final Function<Object, String> secureValuesTransformer = v -> v instanceof char[] ? new String((char[]) v)
                : (String) v;
        final Function<Object, Path> toPath = toString.andThen(Paths::get);
        final Function<Object, URI> toUri = toString.andThen(URI::create);
        // Parsed with Integer.parseInt, so "10" gives 10 and "10s" throws NumberFormatException.
        final Function<Object, Integer> toInteger = toString.andThen(Integer::parseInt);

        // Required configuration properties
        name = computeRequired(config, "name", toString);
        // Parsed as a URI and converted with Paths.get(URI), so the value must be an absolute URI
        // such as file:/data/repo; a bare path without a scheme is rejected with
        // IllegalArgumentException.
        localStore = computeRequired(config, "localStore", toUri.andThen(Paths::get));

        // Optional configuration properties
        remoteStore = computeOptional(config, "remoteStore", toUri);
        branch = computeOptional(config, "branch", toString);

        // The "@secure." key wins whenever it is present; otherwise the plain key is read. The
        // same rule is used for the password and the private key passphrase.
        String userNameProperty = config.get("@secure.username") == null ? "username" :"@secure.username";
        userName = computeOptional(config, userNameProperty, secureValuesTransformer);

        String userPassProperty = config.get("@secure.password") == null ? "password" : "@secure.password";
        userPass = computeOptional(config, userPassProperty, secureValuesTransformer);

        publicKey = computeOptional(config, "publicKey", toPath);
        knownHosts = computeOptional(config, "knownHosts", toPath);

        privateKey = computeOptional(config, "privateKey", toPath);
        String privateKeyPassProperty = config.get("@secure.privateKeyPassword") == null ? "privateKeyPassword": "@secure.privateKeyPassword";
        privateKeyPass = computeOptional(config, privateKeyPassProperty, secureValuesTransformer);

        // Default configuration properties
        networkReadTimeout = computeDefault(config, "networkReadTimeout", toInteger,
                NETWORK_READ_TIMEOUT_DEFAULT_SECONDS);
        networkOperationAttempts = computeDefault(config, "networkOperationAttempts", toInteger,
                NETWORK_OPERATION_ATTEMPTS_DEFAULT);
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // such as "yes", leaves initialization eager.
        lazyInitialization = computeDefault(config, "lazyInit", toString.andThen(Boolean::parseBoolean), false);

        // Key used for the error registry; it can be null if the runtime did not supply it.
        String servicePid = (String) config.get("service.pid");

        // Deferred mode touches no files and clears any error recorded earlier for this pid; the
        // first call to ensureInitialized performs the real work.
        if (lazyInitialization) {
            LOG.debug("Git repository ({}) initialization delayed (lazyInit=true)", name);
            unregisterError(servicePid);
            return;
        }
        try {
            initGit();
            unregisterError(servicePid);
        } catch (IllegalArgumentException | RepositoryException e) {
            registerError(servicePid, e);
            throw e;
        }
    }

    // Synchronized so that concurrent first-use callers initialize only once, and reentrant,
    // because internalSync and diff call back into ensureInitialized while this method is still
    // running. There are three cases: an existing repository is opened and reconciled, a new local
    // repository is created, or the remote is cloned.
    private synchronized void initGit() throws IllegalArgumentException, RepositoryException {
        if (this.git != null) {
            LOG.debug("Git repository ({}) already initialized (skipping)", name);
            return;
        }
        try {
            Path gitDir = localStore.resolve(".git");

            FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
            // Bounds the upward search so that findGitDir does not adopt a repository located
            // above the parent of localStore.
            repositoryBuilder.addCeilingDirectory(localStore.getParent().toFile());
            repositoryBuilder.findGitDir(localStore.toFile());
            if (repositoryBuilder.getGitDir() != null) {
                git = Git.open(localStore.toFile());
                LOG.debug("Opened git repository at location: {}", localStore.toFile());

                String currentRemote = git.getRepository().getConfig().getString("remote", "origin", "url");
                String currentBranch = git.getRepository().getBranch();

                // If the repository exists but points to another remote or there's another branch configured in the git agent but the local repo points to another branch,
                // then do a full reset and reinitialization of the repository
                if (remoteStore != null && !remoteStore.toString().equals(currentRemote)) {
                    LOG.debug("Switching remote URL from {} to {} will wipe out all local changes, if any", currentRemote, remoteStore);
                    // A remote change wins over a branch change, because the fresh clone already
                    // checks out the configured branch.
                    initialSyncDiff = switchRemote(gitDir);
                    LOG.debug("Re-initialized initialSyncDiff due to switching remote URL");
                } else if (branch != null && !branch.equals(currentBranch)) {
                    LOG.debug("Switching branches from {} to {} will wipe out all local changes, if any", currentBranch,
                              branch);
                    // Reached only when the remote matches; an unknown branch makes switchBranches
                    // throw IllegalArgumentException, which open registers.
                    initialSyncDiff = switchBranches();
                    LOG.debug("Re-initialized initialSyncDiff due to switching the branch");
                } else {
                    // Synchronize the repository with the remote if such is defined in the git agent
                    initialSyncDiff = internalSync(new EmptyGitRepositoryState(), false);
                    LOG.debug("Re-initialized initialSyncDiff after initial sync");
                }
            } else if (remoteStore == null) {
                // With no remote, a new repository is created whose .git directory sits inside
                // localStore.
                git = Git.init().setDirectory(localStore.toFile()).setGitDir(gitDir.toFile()).call();

                String defaultBranch = git.getRepository().getBranch();
                // A new repository has no commit, and a branch needs a starting commit, so an
                // "Initial commit" is made before creating and checking out the configured branch.
                if (branch != null && !branch.equals(defaultBranch)) {
                    git.commit().setMessage("Initial commit").call();
                    git.branchCreate().setName(branch).call();
                    git.checkout().setName(branch).call();
                }
                // Passes false because isOpen is still false here; assertOpen would re-enter
                // initGit, return early because git is set, and then throw IllegalStateException.
                GitRepositoryState initialState = getState(false);
                // Diffing from the empty state lists every tracked file as added; for a brand-new
                // repository that list is empty or holds only what the initial commit contains.
                initialSyncDiff = diff(new EmptyGitRepositoryState(), initialState);
                LOG.debug("Initialized new git repository (initialState={}) at location: {}", initialState,
                    localStore.toFile());
            } else {
                // cloneFromRemote retries, deletes partial clones, and throws
                // IllegalArgumentException if the requested branch was not checked out.
                git = cloneFromRemote(gitDir);

                initialSyncDiff = diff(new EmptyGitRepositoryState(), getState(false));
                LOG.debug("Initialized new git repository at location: {} with remote server: {}", localStore.toFile(),
                    this.remoteStore);
            }

            // initialize lastCommit with the commit time of HEAD
            final Ref headRef = git.getRepository().findRef("HEAD");
            // An unborn HEAD, as in a new repository on its default branch without commits, leaves
            // lastCommit unchanged.
            try (RevWalk walk = new RevWalk(git.getRepository())) {
                if (headRef != null && headRef.getObjectId() != null) {
                    final RevCommit commit = walk.parseCommit(headRef.getObjectId());
                    lastCommit = commit.getCommitterIdent().getWhen().getTime();
                }
            }
            // delete git lfs objects dir
            Path lfsDir = gitDir.resolve("lfs");
            FileUtils.delete(lfsDir.toFile(),
                    FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);

            // These two assignments come last, so a thread that sees isOpen as true also sees the
            // wrapper and the Git instance.
            gitWrapper = new GitWrapper(git);
            this.isOpen = true;
        } catch (GitAPIException | IOException e) {
            // The log line carries the absolute path, while the thrown exception names only the
            // final path element.
            String errorMessage = "Failed to open git repository at location: %s";
            LOG.debug(String.format(errorMessage, localStore.toFile().getAbsolutePath()));
            throw new RepositoryException(String.format(errorMessage, localStore.getFileName()), e);
        }
    }

    // Tries JGit's delete with the given options first; anything still left over is deleted file
    // by file after waiting for git gc, and whatever cannot be removed is reported in one
    // IOException.
    private static void deleteGitDir(Path gitDir, int options) throws IOException {
        FileUtils.delete(gitDir.toFile(), options);
        if (Files.exists(gitDir)) {
            LOG.debug("Jgit failed to delete: {}", gitDir);
            // git gc may still hold file locks; retry the deletion once it has finished
            try (Stream<Path> walk = Files.walk(gitDir)) {
                LOG.debug("Waiting Git GC to release the files");
                waitGcToFinish(gitDir);
                final List<File> failedToDeleteFiles = walk.sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .filter(file -> !deleteFileWithRetry(file))
                        .collect(Collectors.toList());
                if (!failedToDeleteFiles.isEmpty()) {
                    throw new IOException("Unable to delete files: " + failedToDeleteFiles
                            .stream()
                            .map(File::toString)
                            .collect(Collectors.joining(",")));
                }
            } catch (IllegalStateException e) {
                if (Thread.currentThread().isInterrupted()) {
                    Throwable cause = e.getCause() instanceof InterruptedException ? e.getCause() : e;
                    throw (IOException) new InterruptedIOException(cause.toString()).initCause(cause);
                }
                throw e;
            }
        }
    }

    // Polls once a second while gc.log.lock exists, for at most 60 seconds, then returns silently
    // even if the lock is still there.
    private static void waitGcToFinish(Path gitDir) {
        Path gcLogLockFile = gitDir.resolve("gc.log.lock");
        int timoutSeconds = 60;
        while (gcLogLockFile.toFile().exists() && timoutSeconds > 0) {
            try {
                Thread.sleep(1000);
                timoutSeconds--;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    // One immediate try plus up to 15 more, one second apart, so a locked file can hold the caller
    // for about 15 seconds; a file that no longer exists counts as deleted.
    private static boolean deleteFileWithRetry(File file) {
        LOG.debug("Retry to delete: {}", file);
        boolean fileDeleted = file.delete() || !file.exists();
        int retries = 15;
        while (file.exists() && retries > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            fileDeleted = file.delete();
            retries--;
        }
        LOG.debug("Deletion succeeded: {}", (fileDeleted || !file.exists()));
        return (fileDeleted || !file.exists());
    }

    private void registerError(String servicePid, Exception e) {
        if (componentErrorsRegistry != null) {
            componentErrorsRegistry.addException(servicePid, e);
        } else {
            LOG.debug("Exception will not be registered with ComponentErrorsRegistry");
        }
    }

    private void unregisterError(String servicePid) {
        if (componentErrorsRegistry != null) {
            componentErrorsRegistry.removeException(servicePid);
        }
    }

    // RepositoryException is unchecked here, since open rethrows it without a throws clause, so it
    // must be caught first to avoid wrapping it; other runtime failures, such as the clone branch
    // check's IllegalArgumentException, are wrapped.
    private void ensureInitialized() throws RepositoryException {
        if (!isOpen) {
            try {
                initGit();
            } catch (RepositoryException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new RepositoryException(e);
            }
        }
    }

    // Clears isOpen first; git stays non-null afterwards, so a later ensureInitialized returns
    // early from initGit and assertOpen then throws, rather than the repository being reopened.
    @Deactivate
    public void close() {
        try {
            LOG.debug("Closing of GitRepository for localStore: {} with remote store: {} started.", localStore,
                    remoteStore);
            isOpen = false;
            if (git == null) {
                LOG.debug("Git member has value null, nothing to close.");
                return;
            }
            LOG.debug("Closing JGit instance: {}", git);
            git.close();
            LOG.debug("Closing of GitRepository for localStore: {} with remote store: {} successfully ended", localStore,
                    remoteStore);
        } catch (Exception e) {
            String errorMessage = "Failed to close git repository at location: %s";
            LOG.debug(String.format(errorMessage, localStore.toFile().getAbsolutePath()));
            throw new RepositoryException(String.format(errorMessage, localStore.getFileName()), e);
        }
    }

    @Override
    public String getType() {
        return "git";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public URI getLocalStore() {
        return localStore.toUri();
    }

    @Override
    public URI getRemoteStore() {
        return remoteStore;
    }

    @Override
    public String getBranch() {
        // Reports the checked-out branch; if initialization or reading HEAD fails, it falls back
        // to the configured branch, which may be null.
        try {
            ensureInitialized();
            return git.getRepository().getBranch();
        } catch (IOException | RepositoryException e) {
            return this.branch;
        }
    }

    @Override
    public Diff sync(RepositoryState previousState) throws RepositoryException {
        return sync(previousState, false);
    }

    @Override
    public synchronized boolean syncBack() throws GitException {
        return syncBack(false);
    }

    @Override
    public boolean syncBackForce() throws RepositoryException {
        return syncBackForce(false);
    }

    @Override
    public synchronized Diff syncLocal() throws RepositoryException {
        return syncLocal(false);
    }

    // Runs a full sync first so that lastCommit reflects HEAD after fetch and reset; the resulting
    // Diff is discarded.
    public long getLastUpdate() {
        sync(null, false);
        return lastCommit;
    }

    /**
     * Returns the git wrapper, initializing the repository if needed.
     * @return the {@link GitWrapper}
    */
    @Override
    public GitWrapper getGitWrapper(){
        // We have to use method ensureInitialized(), because
        // it's ensuring that the repository was initialized
        ensureInitialized();
        return gitWrapper;
    }

    /**
     * Returns lazyInitialization field
     * @return true if the initialization of the repository is delayed until its first use
     */
    @Override
    public boolean isLazyInitialization() {
        return lazyInitialization;
    }


    // Maps Maven-like coordinates to a file under the working tree; for example group "a.b",
    // artifact "lib" and extension "jar" give <localStore URI>a/b/lib.jar. When that file is a Git
    // LFS pointer, the media is downloaded and the local media file's URI is returned instead.
    @Override
    public URI createArtifactLocation(Map<String, String> coords) throws IOException {
        assertOpen();
        // Copies the map so the caller's map is untouched and the removals below leave only
        // unrecognized keys behind.
        coords = new HashMap<>(coords);
        String group = coords.remove("group");
        validateStringParameter(group);
        String artifact = coords.remove("artifact");
        validateStringParameter(artifact);
        String extension = coords.remove("extension");
        validateStringParameter(extension);
        // Packaging, version and classifier are accepted but play no part in the location.
        coords.remove("packaging");
        coords.remove("version");
        coords.remove("classifier");
        if (!coords.isEmpty()) {
            throw new IllegalArgumentException("Unrecognized artifact coordinates: " + coords);
        }

        StringBuilder location = new StringBuilder();
        location.append(group.replace('.', '/'));
        location.append('/').append(artifact);
        location.append(".").append(extension);
        URI artifactLocation;
        try {
            // Relies on the directory URI from Path.toUri ending in "/" when localStore exists as
            // a directory, so plain concatenation forms the child path.
            artifactLocation = new URI(getLocalStore() + location.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        LfsPointer pointer;
        // A missing file throws IOException here; a file that does not parse as an LFS pointer
        // yields null and is returned as an ordinary artifact.
        try (InputStream artifactStream = artifactLocation.toURL().openStream()) {
            pointer = LfsPointer.parseLfsPointer(artifactStream);
        }
        if (pointer != null) {
            final AnyLongObjectId pointerObjectId = pointer.getOid();
            org.eclipse.jgit.lib.Repository repository = gitWrapper.getRepository();
            Lfs lfs = new Lfs(repository);
            // If this URI previously resolved to a different object id, the stale media file is
            // deleted before the new one is fetched, so only the current version stays cached.
            if (pointerFilesToValuesMap.containsKey(artifactLocation) && !pointerFilesToValuesMap.get(artifactLocation).equals(pointerObjectId)) {
                Path mediaFilePath = lfs.getMediaFile(pointerFilesToValuesMap.remove(artifactLocation));
                FileUtils.delete(mediaFilePath.toFile(),
                        FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);
                LOG.info("The old version of the Git large file with location '{}' is deleted", artifactLocation);
            }
            LOG.info("The requested file with location '{}' is a large file.", artifactLocation);
            File binaryFile = GitLfsHandler.downloadLfsResource(repository, lfs, pointer);
            // Recorded after the download, so a failed download leaves the previous mapping
            // removed or untouched.
            pointerFilesToValuesMap.put(artifactLocation, pointerObjectId);
            return binaryFile.toURI();
        }
        LOG.debug("The requested file with location '{}' is a regular non-LFS file", artifactLocation);
        return artifactLocation;
    }

    @Override
    public synchronized Diff sync(RepositoryState previousState, boolean disableLock) throws RepositoryException {
        assertOpen();
        return internalSync(previousState, disableLock);
    }



    @Override
    public void cleanState() {
        cleanState("HEAD");
    }

    @Override
    public void cleanState(String toRef) throws RepositoryException {
        GitWrapper git = getGitWrapper();
        try {
            git.reset().setMode(ResetCommand.ResetType.HARD).setRef(toRef).call();
            git.clean().setCleanDirectories(true).call();
        } catch (GitAPIException e) {
            throw new RepositoryException("Repository cleanup failed", e);
        }

        if (getRemoteStore() != null) {
            sync();
        }
    }

    // Uses the git field directly instead of asserting open, because initGit calls it before
    // isOpen is set. A null previous state means the HEAD before fetching, so a fetch that moves
    // origin from commit A to B yields a diff from A to B.
    private Diff internalSync(RepositoryState previousState, boolean disableLock) {
        if (previousState == null) {
            previousState = getState(false);
        }
        // Throws if the previous state names a commit that is not in the local object database.
        final GitRepositoryState previousGitState = assertValidState(previousState);

        // When another holder has the lock, fetching is skipped, but the diff between
        // previousState and the current HEAD is still computed and returned.
        if (isOperationAllowed(disableLock)) {
            try {
                LOG.debug("Scanning for repo changes");
                git.getRepository().scanForRepoChanges(); // Detect file changes
            } catch (IOException e) {
                LOG.debug(Resources.getMessage(Messages.class.getClassLoader(),
                        "OGILARE0020", localStore.toFile().getAbsolutePath()));
                throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(),
                        "OGILARE0020", localStore.getFileName()),  e);
            }
            if (this.remoteStore != null) {
                try {
                    // Fetches, then hard-resets to origin, which discards uncommitted edits and
                    // local commits that are not on the remote branch.
                    fetchAndResetBranchState();
                } catch (GitAPIException e) {
                    String errorMessage = "Failed to pull repository from %s to %s";
                    LOG.debug(String.format(errorMessage, remoteStore, localStore));
                    throw new GitException(String.format(errorMessage, remoteStore, localStore.getFileName()), e);
                }
            } else {
                LOG.debug("Skipping pull, no '{}' configured for repository at location: {}", "remoteStore",
                        localStore.toFile().getAbsolutePath());
            }
        } else {
            LOG.debug("Sync operation will not be performed. Repository is locked by another process.");
        }

        final GitRepositoryState currentState = getState(false);
        if (!(currentState instanceof EmptyGitRepositoryState)) {
            LOG.debug("The current repo state is {}", currentState.getCommitId());
        } else {
            LOG.debug("The repository is empty");
        }
        final Diff syncResult;

        // Identical commit ids skip the tree walk and give a Diff with no changes.
        if (previousGitState.equals(currentState)) {
            syncResult = new Diff(previousGitState, previousGitState, Collections.emptyMap());
        } else {
            syncResult = diff(previousGitState, currentState);
        }

        return syncResult;
    }

    // Fetches tags and prunes remote-tracking refs deleted on the remote, then resets to
    // origin/<checked-out branch>. During initGit, the getBranch call re-enters initGit and
    // returns early because git is already set.
    private void fetchAndResetBranchState() throws GitAPIException {
        FetchCommand fetchCommand = createAuthorizedRemoteAccessCommand(git::fetch)
                .setTagOpt(TagOpt.FETCH_TAGS)
                .setRemoveDeletedRefs(true);
        callWithRetry(fetchCommand);

        final ResetCommand resetCommand = git.reset()
                .setMode(ResetCommand.ResetType.HARD)
                .setRef("origin/" + this.getBranch());

        // Uses the reset overload, which also retries on JGitInternalException and pauses between
        // attempts.
        callWithRetry(resetCommand);
    }

    @Override
    public synchronized boolean syncBack(boolean disableLock) throws GitException {
        // The public syncBack overloads push without force and differ only in the commit message,
        // the tag and the remote tags to delete.
        return syncBack(false, disableLock, null, null, null);
    }

    @Override
    public synchronized boolean syncBack(boolean disableLock, List<String> tagsToDelete) throws GitException {
        return syncBack(false, disableLock, null, null, tagsToDelete);
    }

    @Override
    public synchronized boolean syncBack(boolean disableLock, String solutionId, String commitMessage)
            throws GitException {
        return syncBack(false, disableLock, solutionId, commitMessage, null);
    }

    @Override
    public boolean syncBackForce(boolean disableLock) throws RepositoryException {
        // Force variants are not synchronized themselves; they reach the shared private syncBack,
        // which checks the lock and then works on the repository.
        return syncBack(true, disableLock, null, null, null);
    }

    @Override
    public boolean syncBackForce(boolean disableLock, String solutionId, String commitMessage)
            throws RepositoryException {
        return syncBack(true, disableLock, solutionId, commitMessage, null);
    }

    // Builds the commit message first; for example, solutionId "S1" with no custom message gives
    // "[S1]Git repository commit". Commits only a dirty tree, tags HEAD when a solution id is
    // given, and pushes when a remote exists.
    private boolean syncBack(final boolean force, final boolean disableLock, String solutionId, String commitMessage, List<String> tagsToDelete)
            throws GitException {
        if (!isOperationAllowed(disableLock)) {
            LOG.debug("Sync Back operation will not be performed. Repository is locked by another process.");
            return false;
        }
        assertOpen();
        String fullCommitMessage = "Git repository commit";
        if (commitMessage != null && !commitMessage.isEmpty()) {
            LOG.info("There is a user defined commit message which will be used: {}", commitMessage);
            fullCommitMessage = commitMessage;
        }
        boolean isSolutionIdAvailable = solutionId != null && !solutionId.isEmpty();
        if(isSolutionIdAvailable) {
            LOG.info("There is a defined solution ID which will be added to the commit message: {}", solutionId);
            fullCommitMessage = "[" + solutionId + "]" + fullCommitMessage;
        }
        try {
            final Status status = gitWrapper.status().call();
            if (!status.isClean()) {
                // The first add stages new and modified files; the second, with update set, also
                // stages deletions of tracked files, so the commit mirrors the working tree.
                gitWrapper.add().addFilepattern(".").call();
                gitWrapper.add().addFilepattern(".").setUpdate(true).call();
                gitWrapper.commit().setMessage(fullCommitMessage).call();
            }
            // The tag is created on HEAD even when nothing was committed; if the tag name already
            // exists, the tag command fails and the call ends in GitException.
            if (isSolutionIdAvailable) {
                gitWrapper.tag().setName(solutionId).call();
            }
            if (this.remoteStore != null) {
                final PushCommand pushCommand = getPushCommand(force)
                        .setPushTags();
                List<RefSpec> allRefs = new ArrayList<>();
                // The "+" prefix forces the ref updates, so remote branches and tags are
                // overwritten even when the update is not a fast-forward, whatever the force flag
                // says.
                allRefs.add(new RefSpec("+refs/heads/*:refs/heads/*"));
                allRefs.add(new RefSpec("+refs/tags/*:refs/tags/*"));
                if (tagsToDelete != null) {
                    for (String tag : tagsToDelete) {
                        if (tag != null && !tag.isEmpty()) {
                            // An empty source side deletes the named ref on the remote; null or
                            // empty entries are skipped.
                            allRefs.add(new RefSpec(":" + tag));
                        }
                    }
                }
                pushCommand.setRefSpecs(allRefs);
                callWithRetry(pushCommand);
            }
            // True means the steps ran without error, including when nothing changed or no remote
            // is configured; false comes only from the lock check.
            return true;
        } catch (GitAPIException e) {
            String errorMessage = "Failed to push git repository at location: %s";
            LOG.debug(String.format(errorMessage, localStore.toFile().getAbsolutePath()));
            throw new GitException(String.format(errorMessage, localStore.getFileName()), e);
        }
    }

    @Override
    public synchronized Diff syncLocal(boolean disableLock) throws RepositoryException {
        //Getting the previous state of LocalGitRepository and checking if is valid
        final Diff diffResult;
        if (isOperationAllowed(disableLock)){
            final RepositoryState previousState = getState();
            final GitRepositoryState previousGitState = assertValidState(previousState);
            try {
                // Refreshes JGit's cached view so that changes made on disk by other code are
                // noticed before staging.
                gitWrapper.getRepository().scanForRepoChanges(); // Detect file changes
            } catch (IOException e) {
                LOG.debug(Resources.getMessage(Messages.class.getClassLoader(),
                        "OGILARE0020", localStore.toFile().getAbsolutePath()));
                throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(),
                        "OGILARE0020", localStore.getFileName()),  e);
            }
            // Committing the new data
            try {
                gitWrapper.add().addFilepattern(".").call();
                gitWrapper.add().addFilepattern(".").setUpdate(true).call();
                gitWrapper.commit().setMessage("Git repository commit local changes").call();
            } catch (GitAPIException e) {
                String errorMessage = "Failed to commit git repository at location: %s";
                LOG.debug(String.format(errorMessage, localStore.toFile().getAbsolutePath()));
                throw new GitException(String.format(errorMessage, localStore.getFileName()), e);
            }
            final GitRepositoryState currentState = getState();
            if (previousGitState.equals(currentState)) {
                diffResult = new Diff(previousGitState, previousGitState, Collections.emptyMap());
            } else {
                diffResult = diff(previousGitState, currentState);
            }

        } else{
            LOG.debug("SyncLocal operation will not be performed. Repository is locked by another process.");
            final GitRepositoryState emptyGitState = new EmptyGitRepositoryState();
            diffResult= new Diff(emptyGitState, emptyGitState,Collections.emptyMap());
        }
        return diffResult;
    }

    @Override
    public DirectoryStream.Filter<Path> getValidFoldersFilter() {
        return path -> {
            boolean isValidName = invalidFolders.stream().noneMatch(path::endsWith);
            return Files.isDirectory(path) && isValidName;
        };
    }

    // Compares the committed trees of two states, ignoring the working tree; an empty state stands
    // for an empty tree, so diffing from it lists every file as added. Each entry becomes a URI
    // under localStore.
    @Override
    public Diff diff(GitRepositoryState startRepositoryState, GitRepositoryState endRepositoryState)
            throws RepositoryException {
        try {
            this.ensureInitialized();
            final AbstractTreeIterator oldTree = startRepositoryState instanceof EmptyGitRepositoryState
                    ? new EmptyTreeIterator()
                    : createTreeParser(git.getRepository(), startRepositoryState.getCommitId());
            final AbstractTreeIterator newTree = endRepositoryState instanceof EmptyGitRepositoryState
                    ? new EmptyTreeIterator()
                    : createTreeParser(git.getRepository(), endRepositoryState.getCommitId());
            final List<DiffEntry> diff = git.diff().setNewTree(newTree).setOldTree(oldTree).call();

            final DiffBuilder<GitRepositoryState> diffBuilder = new DiffBuilder<>(startRepositoryState,
                    endRepositoryState);

            for (DiffEntry d : diff) {
                switch (d.getChangeType()) {
                case ADD:
                // A copy reports only its new path, because the source file still exists.
                case COPY:
                    diffBuilder.added(localStore.resolve(d.getNewPath()).toUri());
                    break;
                case DELETE:
                    diffBuilder.removed(localStore.resolve(d.getOldPath()).toUri());
                    break;
                case MODIFY:
                    diffBuilder.modified(localStore.resolve(d.getOldPath()).toUri());
                    break;
                // A rename becomes a removal of the old path plus an addition of the new one, so
                // consumers see two changes.
                case RENAME:
                    diffBuilder.removed(localStore.resolve(d.getOldPath()).toUri())
                            .added(localStore.resolve(d.getNewPath()).toUri());
                default:
                    break;
                }
            }
            return diffBuilder.build();

        } catch (IOException | GitAPIException e) {
            LOG.debug(Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0015",
                    startRepositoryState, endRepositoryState, localStore.toFile().getAbsolutePath()));
            throw new GitException(Resources.getMessage(Messages.class.getClassLoader(),
                    "OGILARE0015", startRepositoryState, endRepositoryState,
                    localStore.getFileName()), e);
        }
    }

    @Override
    public Diff getInitialSyncDiff() {
        return this.initialSyncDiff;
    }

    // Not part of the Repository interface, only used within this class
    private GitRepositoryState assertValidState(RepositoryState state) throws RepositoryException {
        if (!(state instanceof GitRepositoryState)) {
            throw new IllegalArgumentException(
                    Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0016",
                            GitRepositoryState.class.getName(), state.getClass().getName()));
        }
        if (state instanceof EmptyGitRepositoryState) {
            return (EmptyGitRepositoryState) state;
        }
        final GitRepositoryState gitState = (GitRepositoryState) state;
        try (final RevWalk walk = new RevWalk(git.getRepository())) {
            walk.parseCommit(gitState.getCommitId());
            walk.dispose();
        } catch (MissingObjectException | IncorrectObjectTypeException e) {
            throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(),
                    "OGILARE0017", state), e);
        } catch (IOException e) {
            throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(),
                "OGILARE0018", state), e);
        }
        return gitState;
    }

    // Not part of the Repository interface, only used within this class
    private GitRepositoryState getState() throws RepositoryException {
        return this.getState(true);
    }

    // Returns the empty state when HEAD has no commit; otherwise it updates lastCommit as a side
    // effect and returns the commit id in hex.
    private GitRepositoryState getState(boolean assertOpen) throws RepositoryException {
        if (assertOpen) {
            assertOpen();
        }
        try (final RevWalk walk = new RevWalk(git.getRepository())) {
            final Ref headRef = git.getRepository().findRef("HEAD");
            if (headRef == null || headRef.getObjectId() == null) {
                return new EmptyGitRepositoryState();
            }
            final RevCommit commit = walk.parseCommit(headRef.getObjectId());
            lastCommit = commit.getCommitterIdent().getWhen().getTime();
            return new GitRepositoryStateImpl(headRef.getObjectId().name());
        } catch (IOException e) {
            LOG.debug(Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0019",
                    localStore.toFile().getAbsolutePath()));
            throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(),
                    "OGILARE0019", localStore.getFileName()),  e);
        }
    }

    /**
     * Retrieves a optional configuration property. A mapper is applied in order to
     * produce type casting if necessary.
     *
     * @param <K>    key type
     * @param <V>    value type
     * @param <T>    return type
     * @param props  the configuration
     * @param key    the key of the property to be retrieved
     * @param mapper a function producing a cast
     * @return the mapped value if present or null if not present
     */
    private static <K, V, T> T computeOptional(final Map<? extends K, ? extends V> props, final K key,
            final Function<? super V, ? extends T> mapper) {
        final V val = props.get(key);
        return val != null ? mapper.apply(val) : null;
    }

    /**
     * Retrieves a configuration property. If not present a default value will be
     * returned. A mapper is applied in order to produce type casting if necessary.
     *
     * @param <K>          key type
     * @param <V>          value type
     * @param <T>          return type
     * @param props        the configuration
     * @param key          the key of the property to be retrieved
     * @param mapper       a function producing a cast
     * @param defaultValue a default value if the specified property is not present
     * @return the mapped value if present or the default value if non present
     */
    private static <K, V, T> T computeDefault(final Map<? extends K, ? extends V> props, final K key,
            final Function<? super V, ? extends T> mapper, final T defaultValue) {
        final V val = props.get(key);
        return val != null ? mapper.apply(val) : defaultValue;
    }

    /**
     * Retrieves a required configuration property. If not present an exception will
     * be thrown.
     *
     * @param <K>    key type
     * @param <V>    value type
     * @param <T>    return type
     * @param props  the configuration
     * @param key    the key of the property to be retrieved
     * @param mapper a function producing a cast
     * @return the mapped value
     * @throws NullPointerException if the property is not present
     */
    private static <K, V, T> T computeRequired(final Map<? extends K, ? extends V> props, final K key,
            final Function<? super V, ? extends T> mapper) {
        // A missing key and a mapper that returns null both end in the same NullPointerException
        // naming the key.
        return Objects.requireNonNull(computeOptional(props, key, mapper),
                String.format("Configuration property '%s' is required", key));
    }

    /**
     * This method applies the appropriate strategy for switching to a new remote.
     * It will evaluate what the current state of the repository is (the old remote
     * repo), then will delete the local repo (wipe out all local changes) and clone
     * the new remote. The return value is a complex Diff comparing the old remote
     * state with the new one (state after cloning).
     * 
     * @param gitDir where the repository is stored
     * @return diff between old remote and new one after cloning
     * @throws IOException
     * @throws GitAPIException
     */
    private Diff switchRemote(Path gitDir) throws IOException, GitAPIException {
        // Must be read before the cleanup, because the old repository and its objects are deleted
        // next.
        final GitRepositoryState previousRemoteState = getState(false);
        Diff repoDeletionDiff = diff(previousRemoteState, new EmptyGitRepositoryState());

        // delete the local repository and clone the new remote
        cleanUpAndCloneFromScratch(gitDir);

        // determine new state and print diff
        final GitRepositoryState newRemoteState = getState(false);
        final Diff newRepoCloneDiff = diff(new EmptyGitRepositoryState(), newRemoteState);

        // Merge example: old files a and b become REMOVED; the clone adds b and c, so b becomes
        // MODIFIED and c ADDED. b is marked modified even if its content is identical.
        Map<URI, Repository.Change> mergedChanges = new HashMap<>(repoDeletionDiff.getChanges());
        for (URI addedFile : newRepoCloneDiff.getChanges().keySet()) {
            if (mergedChanges.containsKey(addedFile)) {
                mergedChanges.put(addedFile, Repository.Change.MODIFIED); // If a file is added in the newer branch and also
                                                               // exists in the older branch then the file is modified
                                                               // with new content
            } else {
                mergedChanges.put(addedFile, Repository.Change.ADDED);
            }
        }

        return new Diff(previousRemoteState, newRemoteState, mergedChanges);
    }

    /**
     * This method will delete the existing local repository in order to start from
     * scratch and clone the new remote one.
     * 
     * @param gitDir where the repository is stored
     * @throws GitAPIException
     * @throws IOException
     */
    private void cleanUpAndCloneFromScratch(Path gitDir) throws GitAPIException, IOException {
        // disable detached and automatic gc before the repository is deleted
        git.getRepository().getConfig().setBoolean("gc", null, "autoDetach", false);
        // Turns off detached and automatic gc packing so that no background gc holds files while
        // the directory is deleted.
        git.getRepository().getConfig().setInt("gc", null, "autopacklimit", 0);

        // if the repository is not clean then reset hard to discard local changes made
        if (!git.status().call().isClean()) {
            git.reset().setMode(ResetCommand.ResetType.HARD).call();
        }
        // Releases repository files before deletion and clears isOpen; the enclosing initGit sets
        // isOpen again once the clone finishes.
        this.close();

        // delete the .git folder
        deleteGitDir(gitDir, FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);

        // delete the working directory as well
        FileUtils.delete(gitDir.getParent().toFile(),
                FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);

        // init a new local git repository by cloning the remote
        git = cloneFromRemote(gitDir);
    }

    // Rejects negative attempt counts and raises the count to at least three. A GitAPIException
    // deletes the partial clone and retries; a JGitInternalException is rethrown unless it stems
    // from a filter failure with GIT_LFS_PATH set, in which case the loop moves to the next
    // attempt.
    private Git cloneFromRemote(Path gitDir) throws IOException, GitAPIException {
        if (networkOperationAttempts < 0 ) {
            throw new IllegalStateException("Invalid network reties configuration " + networkOperationAttempts);
        }
        int maxAttempts = networkOperationAttempts;
        if (maxAttempts < LEAST_CLONE_OPERATION_ATTEMPTS) {
            LOG.warn(Resources.getMessage(com.zallador.platform.repository.git.Messages.class.getClassLoader(),
                    "OGILARW0011",
                    Integer.valueOf(networkOperationAttempts), Integer.valueOf(LEAST_CLONE_OPERATION_ATTEMPTS)));
            maxAttempts = LEAST_CLONE_OPERATION_ATTEMPTS;
        }

        // This local variable shadows the field; the field is assigned by callers from the return
        // value.
        Git git = null;
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            LOG.debug("Executing clone command - attempt {} of {}", attempt, maxAttempts);
            try {
                git = createAuthorizedRemoteAccessCommand(Git::cloneRepository)
                        .setBranch(this.branch)
                        .setDirectory(localStore.toFile())
                        .setGitDir(gitDir.toFile())
                        .setURI(remoteStore.toString())
                        .call();
                // If clone() completed then break the loop
                break;
            } catch (JGitInternalException e) {
                handleMissingGitLfsEnvVariable(e);
            } catch (GitAPIException e) {
                LOG.warn(Resources.getMessage(com.zallador.platform.repository.git.Messages.class.getClassLoader(),
                        "OGILARW0012",
                        Integer.valueOf(attempt), Integer.valueOf(maxAttempts)), e);
                // close and delete the local repository before the next attempt
                if (git != null) {
                    git.close();
                }
                // Without IGNORE_ERRORS, a failure to remove the partial clone throws IOException
                // and ends the retries.
                deleteGitDir(gitDir, FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING);
                if (attempt >= maxAttempts) {
                    throw e;
                }
            }
        }

        // Verifies that the clone actually checked out the requested branch; otherwise the clone
        // is closed and deleted and IllegalArgumentException is thrown.
        if (this.branch != null && !branch.equals(git.getRepository().getBranch())) {
            git.close();
            deleteGitDir(gitDir, FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING);
            throw new IllegalArgumentException("Branch doesn't exist: " + branch);
        }
        LOG.debug("Cloned git repository at location: {} from remote: {}, branch: {}", localStore.toFile(),
                                                                  remoteStore.toString(), branch);
        return git;
    }

    // Discards local changes, then prefers an existing local branch; if there is none, it creates
    // a tracking branch from origin/<branch>. Nothing is fetched first, so the remote check sees
    // only remote-tracking refs already present.
    private Diff switchBranches() throws GitAPIException {
        final GitRepositoryState previousBranchState = getState(false);
        // if the repository is not clean then reset hard to discard local changes made
        if (!git.status().call().isClean()) {
            git.reset().setMode(ResetCommand.ResetType.HARD).call();
        }
        // check if such a branch exists, then switch to it without creating a new one
        if (checkBranchExists(git, branch, false)) {
            // branch exists, switch to it without creating a new one
            LOG.debug("Branch switched to {}", branch);
            git.checkout().setName(branch).setCreateBranch(false).call();
        } else if (remoteStore != null && checkBranchExists(git, branch, true)) {
            // branch exists only on the remote, create a local branch tracking it
            LOG.debug("Branch switched to {}", branch);
            // Force ref update lets the new local branch be created from origin/<branch> even if a
            // ref of that name would otherwise block the update.
            git.checkout().setName(branch).setCreateBranch(true)
                    .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM).setStartPoint("origin/" + branch)
                    .setForceRefUpdate(true).call();
        } else {
            LOG.error(Resources.getMessage(com.zallador.platform.repository.git.Messages.class.getClassLoader(),
                    "OGILARE0045", branch));
            throw new IllegalArgumentException("Branch doesn't exist: " + branch);
        }

        final GitRepositoryState newBranchState = getState(false);
        return diff(previousBranchState, newBranchState);
    }

    // Matches by the suffix "/"+name, so "feature" matches refs/heads/feature and
    // refs/remotes/origin/feature, and also refs/heads/x/feature.
    private static boolean checkBranchExists(Git gitRepo, String branchName, boolean remoteCheck)
            throws GitAPIException {
        // null is used as default listMode, list mode LOCAL is used
        ListBranchCommand.ListMode listMode = remoteCheck ? ListBranchCommand.ListMode.REMOTE : null;
        final List<Ref> remoteBranches = gitRepo.branchList().setListMode(listMode).call();

        boolean branchExists = false;
        for (Ref remoteBranch : remoteBranches) {
            if (remoteBranch.getName().endsWith("/" + branchName)) {
                branchExists = true;
                break;
            }
        }
        return branchExists;
    }

    // Resolves a commit to its root tree and loads that tree into a parser for the diff command.
    private static CanonicalTreeParser createTreeParser(org.eclipse.jgit.lib.Repository repository, ObjectId commitId)
            throws IOException {
        try (RevWalk walk = new RevWalk(repository)) {
            RevCommit commit = walk.parseCommit(commitId);
            RevTree tree = walk.parseTree(commit.getTree().getId());
            CanonicalTreeParser treeParser = new CanonicalTreeParser();

            try (ObjectReader reader = repository.newObjectReader()) {
                // reset reads the tree's entries into the parser, so the reader can be closed
                // before the parser is used.
                treeParser.reset(reader, tree.getId());
            }

            walk.dispose();
            return treeParser;
        }
    }

    // Performs delayed initialization first, then throws IllegalStateException if the repository
    // is still not open, as after close, where initGit returns early because git is still set.
    private void assertOpen() throws IllegalStateException {
        this.ensureInitialized();
        if (!this.isOpen) {
            LOG.debug(Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0021",
                        localStore.toFile().getAbsolutePath()));
            throw new IllegalStateException(Resources.getMessage(Messages.class.getClassLoader(),
                        "OGILARE0021", localStore.getFileName()));
        }
    }

    // Applies to any transport command, whether fetch, push or clone; credentials are set whenever
    // a username exists, even with a null password, and the SSH key setup only affects SSH
    // transports, so HTTP remotes ignore it.
    @SuppressWarnings("unchecked")
    private <T extends TransportCommand<T, V>, V> T createAuthorizedRemoteAccessCommand(Supplier<T> maker) {
        final T command = maker.get();
        if (userName != null) {
            command.setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, userPass));
        }
        if (privateKey != null) {
            command.setTransportConfigCallback(transport -> {
                if (transport instanceof SshTransport) {
                    ((SshTransport) transport).setSshSessionFactory(new SshSessionFactory());
                }
            });
        }
        // Read timeout in seconds, taken from configuration or the 10-second default.
        command.setTimeout(networkReadTimeout);
        return command;
    }

    // Retries only GitAPIException, with no pause between calls; runtime exceptions propagate at
    // once. With networkOperationAttempts = 1, attempt 0 fails, attempt 1 fails and is rethrown.
    // The loop always returns or throws before its exit, so the final throw is not reached in
    // practice.
    @SuppressWarnings("unchecked")
    private <T extends TransportCommand<T, V>, V> V callWithRetry(TransportCommand<T, V> command) throws GitAPIException {
        if (networkOperationAttempts < 0 ) {
            throw new IllegalStateException("Invalid network reties configuration " + networkOperationAttempts);
        }
        int attempts = 0;
        while (attempts <= networkOperationAttempts) {
            try {
                LOG.debug("Calling transport command {} from {}. Attempt {} of {}", command, name, attempts,
                        this.networkOperationAttempts);
                return command.call();
            } catch (GitAPIException e) {
                LOG.warn(Resources.getMessage(com.zallador.platform.repository.git.Messages.class.getClassLoader(),
                        "OGILARW0013", command),
                        e);
                if (attempts == networkOperationAttempts) {
                    throw e;
                }
                attempts++;
            }
        }
        throw new IllegalStateException(String.format("Invalid state for command %s after %s attempts", command, attempts));
    }

    /**
     *
     * ResetCommand retry logic implementation with fixed wait interval {@link #RESET_OPERATION_RETRIES_INTERVAL}
     *
     * @param command - the {@link ResetCommand} to be executed
     * @return the result of the command execution
     * @throws GitAPIException - in case of unsuccessful execution of the command caught & rethrown
     * after all retries
     * @throws IllegalStateException - in case of not valid {code RESET_OPERATION_RETRIES} constant
     * which acts as the maximum number of retries
     */
    private Ref callWithRetry(ResetCommand command) throws GitAPIException {
        int attempt = 0;
        while (attempt <= RESET_OPERATION_RETRIES) {
            try {
                LOG.debug("Calling reset command {}. Attempt {} of {}", command, attempt, RESET_OPERATION_RETRIES);
                return command.call();
            } catch (GitAPIException | JGitInternalException e) {
                LOG.warn(Resources.getMessage(com.zallador.platform.repository.git.Messages.class.getClassLoader(),
                        "OGILARW0020",
                        command), e);
                if (attempt >= RESET_OPERATION_RETRIES) {
                    LOG.debug("Retry count exhausted. Rethrowing exception", e);
                    throw e;
                }
                try {
                    LOG.debug(String.format("Waiting %s ms before reset operation retry", RESET_OPERATION_RETRIES_INTERVAL));
                    Thread.sleep(RESET_OPERATION_RETRIES_INTERVAL);
                } catch (InterruptedException ok) {
                    Thread.currentThread().interrupt();
                }
            }
            attempt++;
        }
        throw new IllegalStateException(String.format("Invalid state for command %s after %s attempts", command, attempt));
    }

    // Allowed when isLocked() is false, or when the caller passes disableLock and
    // isLockedByCurrentThread() is true.
    private boolean isOperationAllowed(boolean disableLock) {
        return !isLocked() || (disableLock && isLockedByCurrentThread());
    }

    private boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty, so a group of "  " is rejected.
        return str == null || str.trim().isEmpty();
    }

    private void validateStringParameter(String str) {
        if (isNullOrEmpty(str)) {
            throw new IllegalArgumentException();
        }
    }

    // Any JGitInternalException whose cause's cause is not a FilterFailedException is rethrown
    // unchanged. A filter failure without GIT_LFS_PATH in the environment becomes a
    // RepositoryException; with it set, the method returns and the clone loop tries again.
    private void handleMissingGitLfsEnvVariable(JGitInternalException e) throws JGitInternalException {
        if (e.getCause() == null || e.getCause().getCause() == null || !(e.getCause().getCause() instanceof FilterFailedException)) {
            throw e;
        }
        LOG.debug("Inner exception in JGIT was found! Exception thrown when the execution of a filter command failed!", e);
        Map<String, String> map = System.getenv();
        boolean isLFSEnvVariableAvailable = map.containsKey("GIT_LFS_PATH");
        if (!isLFSEnvVariableAvailable) {
            LOG.debug("Missing environment variable GIT_LFS_PATH variable.");
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0024"));
            throw new RepositoryException(Resources.getMessage(Messages.class.getClassLoader(), "OGILARE0024"));
        } else {
            LOG.debug("Environment variable GIT_LFS_PATH is found.");
        }
    }


    // Relies on gitWrapper already being set, since it does not trigger initialization itself;
    // force applies to the push as a whole.
    public PushCommand getPushCommand(boolean force) {
        return createAuthorizedRemoteAccessCommand(gitWrapper::push)
                .setForce(force);
    }

    // An inner class that reads the outer fields each time a session is configured, so the current
    // key paths, passphrase and password are used.
    private class SshSessionFactory extends JschConfigSessionFactory {
        private static final String SESSION_PROPERTY_PREFERRED_AUTHENTICATIONS = "PreferredAuthentications";
        private static final String SESSION_PROPERTY_CONNECTION_ATTEMPTS = "ConnectionAttempts";
        private static final String AUTHENTICATION_VALUE_PUBLICKEY = "publickey";
        private static final String ATTEMPTS_VALUE = "5";

        @Override
        protected void configure(OpenSshConfig.Host host, Session session) {
            // Supplies the configured password to the session, while preferred authentication is
            // limited to public key.
            if (userPass != null) {
                session.setPassword(userPass);
            }
            session.setConfig(SESSION_PROPERTY_PREFERRED_AUTHENTICATIONS, AUTHENTICATION_VALUE_PUBLICKEY);
            session.setConfig(SESSION_PROPERTY_CONNECTION_ATTEMPTS, ATTEMPTS_VALUE);
        }

        @Override
        protected JSch createDefaultJSch(FS fs) throws JSchException {
            JSch defaultJSch = super.createDefaultJSch(fs);
            // Drops identities loaded by default so that only the configured key pair is offered.
            defaultJSch.removeAllIdentity();

            String privateKeyAddPath = privateKey != null ? privateKey.toAbsolutePath().toString(): null;
            String publicKeyAddPath = publicKey != null ? publicKey.toAbsolutePath().toString(): null;
            // The passphrase is encoded with the platform default charset.
            byte[] privateKeyPassByte = privateKeyPass != null ? new String(privateKeyPass).getBytes() : null;

            defaultJSch.addIdentity(
                    privateKeyAddPath,
                    publicKeyAddPath,
                    privateKeyPassByte);

            // Points JSch at the configured known-hosts file instead of the default one chosen by
            // the parent factory.
            defaultJSch.setKnownHosts(
                    knownHosts != null ? knownHosts.toAbsolutePath().toString() : null);
            return defaultJSch;
        }

    }

    /**
     * <pre>
     *  Bridges JSch logging to SLF4J
     * </pre>
     */
    private static class JSchLoggerBridge implements com.jcraft.jsch.Logger {

        private static final Logger DELEGATE = LoggerFactory.getLogger(JSch.class);

        /**
         * Initializes the logger.
         */
        public static void init() {
            JSch.setLogger(new JSchLoggerBridge());
        }

        @Override
        public boolean isEnabled(int level) {
            switch (level) {
            case com.jcraft.jsch.Logger.DEBUG:
                return DELEGATE.isDebugEnabled();
            case com.jcraft.jsch.Logger.INFO:
                return DELEGATE.isInfoEnabled();
            case com.jcraft.jsch.Logger.WARN:
                return DELEGATE.isWarnEnabled();
            case com.jcraft.jsch.Logger.ERROR:
            case com.jcraft.jsch.Logger.FATAL:
                return DELEGATE.isErrorEnabled();
            default:
                return true;
            }
        }

        @Override
        public void log(int level, String message) {
            switch (level) {
            case com.jcraft.jsch.Logger.DEBUG:
                DELEGATE.debug(message);
                break;
            case com.jcraft.jsch.Logger.INFO:
                DELEGATE.info(message);
                break;
            case com.jcraft.jsch.Logger.WARN:
                DELEGATE.warn(message);
                break;
            case com.jcraft.jsch.Logger.ERROR:
            case com.jcraft.jsch.Logger.FATAL:
                DELEGATE.error(message);
                break;
            default:
                DELEGATE.info(message);
                break;
            }

        }

    }

}
