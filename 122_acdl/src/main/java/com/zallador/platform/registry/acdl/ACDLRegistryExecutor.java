package com.zallador.platform.registry.acdl;

import com.zallador.platform.executor.ExecutorJob;
import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.lar.transformer.Transformer;
import com.zallador.platform.lar.transformer.TransformerException;
import com.zallador.platform.lar.transformer.TransformerStatus;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryJob;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.git.util.GitUtil;
import com.zallador.platform.repository.git.util.GitWrapper;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * ACDL Registry Executor task for notifying all registered jobs of changes in a registry. It gets the
 * repository bound to the specified ACDL registry and on periodic runs, it checks the diff between the
 * repository's current remote state and previously observed state. If there are changes, they are translated
 * to registry changes and then, all jobs registered with this executor are notified.
 * 
 * The following configuration properties are supported:
 * 
 * <ul>
 *	<li><b>role</b> - Specifies the role of the executor.
 *	Allowed values are:
 * 		<ul>
 *				<li><b>notifier</b> - The default executor. It notifies external jobs only in response to repository changes.</li>
 *				<li><b>reactor</b> - Acts as notifier and reacts to file based commands in the repository. If commands are found,
 *				the reactor performs a targeted action and then pushes them to the remote repository.</li>
 * 		</ul></li>
 * 	<li><b>logEveryNthPollingMessage</b> - configures after how many scans there is a debug log.
 * 		<ul>
 *			<li><b>Default:</b>30</li>
 * 		</ul></li>
 * </ul>
 * 
 * @see GitRepository
 * @see Registry
 * @see Transformer
 * @see RegistryJob
 */
//@formatter:off
@Component(configurationPid = "com.zallador.registry.handler.pid",  configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true, service = ExecutorJob.class)
//@formatter:on
public class ACDLRegistryExecutor implements ExecutorJob {
    private static final Logger LOG = LoggerFactory.getLogger(ACDLRegistryExecutor.class);

    private static final String LOG_EVERY_NTH_POLLING_MESSAGE = "logEveryNthPollingMessage";
    private static final String LOG_UNKNOWN_ROLE = "role-still-unknown";
    private static final int DEFAULT_LOG_EVERY_NTH_POLLING_MESSAGE = 30;

    public static final String CONFIG_KEY_ROLE = "role";
    public static final String ROLE_CONFIG_VALUE_NOTIFIER = "notifier";
    public static final String ROLE_CONFIG_VALUE_REACTOR = "reactor";

    public static final String COMMAND_FOLDER = "command";
    public static final String TRANSFORM_PROPERTIES_COMMAND_FILE = "transform-properties.command";

    private static final String REACTOR_COMMIT_MESSAGE = "LAR Executor Reactor commit";

    /**
     * Single add and remove calls are synchronized by the list itself. Copying or iterating needs
     * synchronized (jobs), as in notifyJobIfNeeded.
     */
    private final List<RegistryJob<AcdlCompositeAsset>> jobs = Collections.synchronizedList(new ArrayList<RegistryJob<AcdlCompositeAsset>>());
    /**
     * Jobs bound while notifications were suspended. They join jobs once a poll has replayed the
     * full content to them.
     */
    private final List<RegistryJob<AcdlCompositeAsset>> jobsAwaitingReplay = Collections.synchronizedList(new ArrayList<RegistryJob<AcdlCompositeAsset>>());
    private Registry<AcdlCompositeAsset> registry;
    private Repository repository;

    /**
     * Set last in open, so addJob does not replay content until the initial diff has been handled.
     * It is volatile because addJob reads it without the monitor that accept holds.
     */
    private volatile boolean isOpen = false;

    /**
     * Changes up to this state have been delivered; each poll diffs from here.
     */
    private RepositoryState currentRepoState = null;

    private int pollingMessageInterval = DEFAULT_LOG_EVERY_NTH_POLLING_MESSAGE;
    /**
     * Zero makes the first poll log.
     */
    private int pollingMessageIntervalCounter = 0;

    private String role = ROLE_CONFIG_VALUE_NOTIFIER;
    /**
     * Rewritten by reactToFileCommands on each cycle. While it is true, no job is notified and
     * currentRepoState stays unchanged.
     */
    private boolean notificationsSuspended = false;

    /**
     * Registers the ACDL registry to be synced to external jobs
     * 
     * @param registry
     *            The ACDL registry to be synced to external jobs
     * @see AcdlCompositeAsset
     */
    @Reference(name = "registry")
    public void setRegistry(Registry<AcdlCompositeAsset> registry) {
        this.registry = registry;
        // The repository is taken once, when the registry is bound.
        this.repository = registry.getRepository();
    }

    /**
     * Registers a job that listens for changes in the ACDL registry
     * 
     * @param task
     *            the registry job
     * @see RegistryJob
     */
    //@formatter:off
    @Reference(name = "jobs", policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.AT_LEAST_ONE)
    //@formatter:on
    public void addJob(RegistryJob<AcdlCompositeAsset> task) {

        boolean replayMissed = false;
        if (isOpen) {
            RepositoryLockableUtil.lockRepository(this.repository);
            try {
                RepositoryState emptyState = this.repository.getInitialSyncDiff().getStartState();
                // Only the new task is notified, with a sync from the initial start state, so it
                // receives the full registry content; currentRepoState is not changed. This also
                // runs the file-command check, and while notifications are suspended the task gets
                // no replay here; it waits for the first poll that notifies again.
                replayMissed = !notifyJobIfNeeded(this.repository.sync(emptyState), true, task);

            } catch (GitAPIException | IOException | TransformerException | RepositoryException e) {
                LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0008"), e);
            } finally {
                RepositoryLockableUtil.unlockRepository(this.repository);
            }
        }

        if (replayMissed) {
            jobsAwaitingReplay.add(task);
            LOG.debug("[{}] {} keeping '{}' until its replay", role, this.toString(), task);
            return;
        }
        // The task is added after its replay, so the replay reaches only this task. While the
        // executor is closed, the task is just added and gets the initial diff in open.
        synchronized (jobs) {
            jobs.add(task);
            LOG.debug("[{}] {} adding '{}' for notification", isOpen ? role : LOG_UNKNOWN_ROLE, this.toString(), task);
        }
    }

    /**
     * Removes a job previously registered through <code>addJob</code>
     * 
     * @param task
     *            the registry job
     * @see RegistryJob
     */
    public void removeJob(RegistryJob<AcdlCompositeAsset> task) {
        jobs.remove(task);
        jobsAwaitingReplay.remove(task);
        LOG.debug("[{}] {} removing '{}' for notification", isOpen ? role : LOG_UNKNOWN_ROLE, this.toString(), task);
        // The exception is only logged at debug to record the caller's stack and is never thrown.
        LOG.debug("Debug stacktrace 2", new Exception("Artificial exception for debug purposes 2"));
    }

    /**
     * Activates this executor. At this point, the initial diff is reported to
     * all registered jobs.
     */
    @Activate
    public void open(Map<String, Object> config) {
        final Diff initialSyncDiff = this.repository.getInitialSyncDiff();
        // Starting at the initial start state means that, if the initial notification fails or is
        // suspended, the first poll diffs from the beginning.
        this.currentRepoState = initialSyncDiff.getStartState();

        final String configuredRole = (String) config.get(CONFIG_KEY_ROLE);
        if (configuredRole == null || configuredRole.isEmpty()) {
            LOG.debug("[{}] Executor role is not configured. Default is {}", role, ROLE_CONFIG_VALUE_NOTIFIER);
        } else {
            role = configuredRole;
            LOG.debug("[{}] Executor role is configured explicitly", role);
        }

        final String configuredPollingInterval = (String) config.get(LOG_EVERY_NTH_POLLING_MESSAGE);
        if (configuredPollingInterval != null && !configuredPollingInterval.isEmpty()) {
            LOG.debug("[{}] Using a custom polling message logging interval of {} seconds", role,
                    configuredPollingInterval);
            // A non-numeric value throws NumberFormatException out of open before the lock is
            // taken and before isOpen is set.
            pollingMessageInterval = Integer.parseInt(configuredPollingInterval);
        } else {
            LOG.debug("[{}] Using default polling message logging interval of {} seconds", role,
                    DEFAULT_LOG_EVERY_NTH_POLLING_MESSAGE);
        }

        RepositoryLockableUtil.lockRepository(this.repository);
        try {
            boolean jobsNotified = notifyJobsIfNeeded(initialSyncDiff, true);
            if (jobsNotified) {
                this.currentRepoState = initialSyncDiff.getEndState();
            }
        } catch (GitAPIException | IOException | TransformerException e) {
            LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0008"), e);
        } finally {
            RepositoryLockableUtil.unlockRepository(this.repository);
        }
        this.isOpen = true;
    }

    /**
     * Deactivates this executor. At this point, no jobs will be notified of
     * changes in a registry, but they can still be registered.
     */
    @Deactivate
    public void close(Map<String, Object> config) {
        // This only stops delivery. Registered jobs stay in the list, and a poll already inside
        // accept runs to its end.
        this.isOpen = false;
    }

    /**
     * Syncs the repository with the executor's current state and notifies all
     * jobs if there's been a change. This method is called from a periodic
     * executor service task.
     */
    @Override
    public synchronized void accept(Object event) {
        if (!isOpen) {
            LOG.debug("[{}] The open flag is false. Skipping notification", role);
            return;
        }
        // This is decided once per poll, so the lock, unlock and "no changes" messages appear
        // together on the same polls.
        final boolean logPollingMessage = shouldLogPollingMessage();

        try {
            // If the lock cannot be taken, this poll is skipped and the state stays unchanged.
            RepositoryLockableUtil.lockRepository(this.repository, logPollingMessage);
        } catch (RuntimeException e) {
            LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0008"), e);
            return;
        }
        try {
            // The diff starts from the last state whose changes were delivered. While
            // notifications are suspended that state stays put, so the same changes come back in a
            // later diff instead of being lost.
            Diff diff = this.repository.sync(currentRepoState);

            boolean jobsNotified = notifyJobsIfNeeded(diff, logPollingMessage);
            // The state advances only when notifyJobsIfNeeded returns true. That also happens when
            // the diff maps to no registry changes; a suspended cycle keeps the old state.
            if (jobsNotified) {
                this.currentRepoState = diff.getEndState();
                replayToAwaitingJobs();
            }
        } catch (Exception e) {
            LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0008"), e);
            return;
        } finally {
            // Unlock happens only for a lockable repository that still reports the lock as held.
            if (isLockedRepository()) {
                RepositoryLockableUtil.unlockRepository(this.repository, logPollingMessage);
            }
        }
    }

    /**
     * Gives each job bound while notifications were suspended the full registry content, as addJob
     * does, and then adds it to the notified jobs.
     */
    private void replayToAwaitingJobs() throws GitAPIException, TransformerException, IOException, RepositoryException {
        final List<RegistryJob<AcdlCompositeAsset>> awaiting;
        synchronized (jobsAwaitingReplay) {
            awaiting = new ArrayList<>(jobsAwaitingReplay);
        }
        for (RegistryJob<AcdlCompositeAsset> task : awaiting) {
            RepositoryState emptyState = this.repository.getInitialSyncDiff().getStartState();
            if (!notifyJobIfNeeded(this.repository.sync(emptyState), true, task)) {
                return;
            }
            if (jobsAwaitingReplay.remove(task)) {
                jobs.add(task);
            }
        }
    }

    /**
     * Takes a set of repository changes and translates it to registry changes
     * 
     * @param repoChanges
     *            the repository changes
     * @return a set of changed assets, indicating what sort of change has
     *         occurred to each asset
     */
    private Map<AcdlCompositeAsset, Repository.Change> repoToRegistryChanges(Map<URI, Repository.Change> repoChanges) {
        final Map<AcdlCompositeAsset, Repository.Change> regChanges = new HashMap<>();

        // Tracks assets by namespace and name to merge several file changes that belong to the same asset
        final ConcurrentHashMap<String, Map.Entry<AcdlCompositeAsset, Repository.Change>> tempMap = new ConcurrentHashMap<>();

        for (Map.Entry<URI, Repository.Change> e : repoChanges.entrySet()) {
            // Null comes back both for files that are not assets and for a non-removal whose asset
            // is already in regChanges.
            AcdlCompositeAsset acdlAsset = findCompositeAsset(e.getKey(), e.getValue(), regChanges);
            if (acdlAsset == null) {
                continue;
            }
            Repository.Change change = e.getValue();
            Map.Entry<AcdlCompositeAsset, Repository.Change> regEntry = new AbstractMap.SimpleEntry<AcdlCompositeAsset, Repository.Change>(
                    acdlAsset, change);

            String acdlName = getParentFileName(new File(e.getKey())) + "/" + acdlAsset.getName();
            Map.Entry<AcdlCompositeAsset, Repository.Change> oldRegEntry = tempMap.put(acdlName, regEntry);
            // When a second file with the same asset name reaches this point, it replaces the
            // first entry, unless the first change was REMOVED, in which case the removal is kept.
            // Example: MODIFIED then ADDED for "x" leaves {x: ADDED}, while REMOVED then ADDED
            // leaves {x: REMOVED}.
            if (oldRegEntry != null) {
                AcdlCompositeAsset oldAcdlAsset = oldRegEntry.getKey();
                Repository.Change oldChange = oldRegEntry.getValue();
                if (!oldChange.equals(Repository.Change.REMOVED)) {
                    regChanges.remove(oldAcdlAsset);
                    regChanges.put(acdlAsset, change);
                }
                // The pair is dropped here, so a third file with that name starts a new pair and
                // is put into regChanges directly.
                tempMap.remove(acdlName);
            } else {
                regChanges.put(acdlAsset, change);
            }
        }
        return regChanges;
    }

    /**
     * Finds the asset that corresponds to a given repository file
     * 
     * @param changedFileUri
     *            the URI path of the changed file
     * @return the ACDL asset this file belongs to, or null if the file is not an ACDL asset
     */
    private AcdlCompositeAsset findCompositeAsset(URI changedFileUri, Repository.Change change,
            Map<AcdlCompositeAsset, Repository.Change> regChanges) {

        LOG.debug("[{}] Searching composite asset for changed file with URI: {}", role, changedFileUri);

        // File(URI) throws IllegalArgumentException for a URI that is not an absolute file URI.
        final File changedFile = new File(changedFileUri);
        // Deleted paths do not exist, so isDirectory is false for them and they go on to the
        // checks below.
        if (changedFile.isDirectory()) {
            LOG.debug("[{}] The changed file: '{}' is a folder. Skipping it for notification.", role, changedFile);
            return null;
        }

        final String namespaceRootDir = registry.getNamespaceRootPath().toString();
        if (!changedFile.toPath().startsWith(Paths.get(namespaceRootDir))) {
            LOG.debug("[{}] The changed file: '{}' is not from the registry: '{}'. Skipping it for notification.",
                    role, changedFile, registry.getRegistryFolder());
            return null;
        }

        final String commandFolder = registry.getRegistryFolder().resolve(COMMAND_FOLDER).toString();
        final String configFolder = registry.getRegistryFolder().resolve("config").toString();
        // Command and config files steer the executor itself and are never reported as asset
        // changes.
        if (changedFile.getPath().startsWith(commandFolder) || changedFile.getPath().startsWith(configFolder)) {
            LOG.debug("[{}] The changed file: '{}' is a configuration file for the registry: '{}'. Skipping it for notification.", role,
                    changedFile, registry.getRegistryFolder());
            return null;
        }

        final String assetName = getFileNameWithoutExt(changedFile);
        if (assetName.startsWith("_")) {
            LOG.debug("[{}] The changed file: '{}' is not a valid asset. Skipping it for notification.", role, assetName);
            // if an asset name starts with underscore that means that it should not considered as registry change
            return null;
        }

        // The parent folder's name is taken as the namespace, so an asset is recognised only when
        // it sits directly inside a namespace folder.
        final String assetNamespace = getParentFileName(changedFile);
        LOG.debug("[{}] Searching composite asset with name: '{}' and namespace: '{}' in registry with root: '{}'",
                role, assetName, assetNamespace, registry.getRegistryFolder());

        if (!isAssetNsExpected(assetNamespace)) {
            LOG.debug("[{}] The parent folder of the asset: '{}' is not a valid namespace. Skipping it for notification.",
                    role, assetNamespace);
            return null;
        }

        AcdlCompositeAsset acdlCompositeAsset = new AcdlCompositeAsset();
        acdlCompositeAsset.setName(assetName);
        acdlCompositeAsset.setTargetNamespace(Arrays.stream(AcdlConstants.SAGApplicationNs.values())
                .filter(ns -> ns.name().equalsIgnoreCase(assetNamespace)).findFirst().get());

        // A removed file can no longer be loaded, so the asset is built from its name and
        // namespace alone. Any other change loads the full asset from the registry.
        if (!change.equals(Repository.Change.REMOVED)) {
            if (regChanges.containsKey(acdlCompositeAsset)) {
                LOG.debug("[{}] The changed asset: '{}' has been already found and added for notification", role,
                        acdlCompositeAsset);
                return null;
            }
            // This lock is taken while the callers already hold the repository lock.
            RepositoryLockableUtil.lockRepository(this.repository);
            try {
                acdlCompositeAsset = registry.getAsset(assetName, assetNamespace);
            } catch (IOException e) {
                // In accept this exception is caught by the generic handler, so the whole poll is
                // dropped and the state does not advance.
                throw new IllegalStateException(String.format(
                        "There was an issue getting an asset with name '%s' from namespace '%s'", assetName,
                        assetNamespace), e);
            } finally {
                RepositoryLockableUtil.unlockRepository(this.repository);
            }
        }

        LOG.debug("[{}] Returning the following composite asset: '{}'", role, acdlCompositeAsset);

        return acdlCompositeAsset;
    }

    /**
     * Computes the file name part of a path by excluding its extension
     * 
     * @param file
     *            the file
     * @return the file name
     */
    private static String getFileNameWithoutExt(File file) {
        String fileName = file.getName().toString();
        // Only the last extension is stripped: "a.b.xml" gives "a.b", and "a" stays "a".
        return fileName.replaceFirst("[.][^.]+$", "");
    }

    private static String getParentFileName(File file) {
        return file.getParentFile().getName();
    }

    /**
     * Helper method to notify a job with a specified set of ACDL registry changes
     */
    protected void notify(final RegistryJob<AcdlCompositeAsset> regJob,
            final Map<AcdlCompositeAsset, Repository.Change> regChanges) {

        LOG.debug("[{}] {} notifying '{}' with registry changes: \n{}", role, this.toString(), regJob,
                getRegChangesForPrint(regChanges));

        try {
            // This is computed per job inside the try, so a git failure here skips only this job's
            // notification.
            String solutionId = getSolutionId();
            if (solutionId == null) {
                // Removing the key when there is no id keeps a value left over from an earlier
                // call off this job's log lines.
                MDC.remove("SOLUTION_TRACK_ID");
            } else {
                MDC.put("SOLUTION_TRACK_ID", solutionId);
            }
            regJob.accept(this.registry, regChanges);
        } catch (Exception e) {
            LOG.debug("[{}] Failed to notify {} with: registry: {}, changes: {}", role, regJob,
                    registry.getRegistryFolder(), regChanges);
            LOG.debug("Reason: ", e);
        } finally {
            LOG.debug("[{}] Removing {} from MDC", role, "SOLUTION_TRACK_ID");
            // Cleared so the id does not stick to later log lines on this thread.
            MDC.remove("SOLUTION_TRACK_ID");
        }
    }

    private String getRepoChangesForPrint(Map<URI, Repository.Change> repoChanges) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<URI, Repository.Change> entry : repoChanges.entrySet()) {
            sb.append("[").append(entry.getValue()).append(" - ").append(entry.getKey()).append("]\n");
        }
        return sb.toString();
    }

    private String getRegChangesForPrint(Map<AcdlCompositeAsset, Repository.Change> regChanges) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<AcdlCompositeAsset, Repository.Change> entry : regChanges.entrySet()) {
            sb.append("{").append(entry.getValue()).append(" - ").append(entry.getKey()).append("}\n");
        }
        return sb.toString();
    }

    private static boolean isAssetNsExpected(final String assetNamespace) {

        for (final AcdlConstants.SAGApplicationNs ns : AcdlConstants.SAGApplicationNs.values()) {
            // Case is ignored in this comparison.
            if (ns.name().equalsIgnoreCase(assetNamespace)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Notifies all currently registered jobs.
     * 
     * @param diff
     *            the repository diff to be translated to registry changes
     * @return false if notifications are suspended, true otherwise
     * @throws GitAPIException
     * @throws TransformerException
     * @throws IOException
     */
    private boolean notifyJobsIfNeeded(Diff diff, final boolean logPollingMessage)
            throws GitAPIException, IOException, TransformerException {
        return notifyJobIfNeeded(diff, logPollingMessage, null);
    }

    /**
     * Notifies a single job, or all registered jobs if no job is given.
     * 
     * @param diff
     *            the repository diff to be translated to registry changes
     * @return false if notifications are suspended, true otherwise
     * @throws GitAPIException
     * @throws TransformerException
     * @throws IOException
     */
    private boolean notifyJobIfNeeded(Diff diff, final boolean logPollingMessage, RegistryJob<AcdlCompositeAsset> job)
            throws GitAPIException, TransformerException, IOException {
        // This runs before the suspension check because it sets or clears notificationsSuspended
        // for the current cycle.
        reactToFileCommands();

        final List<RegistryJob<AcdlCompositeAsset>> taskSnapshot;
        if (notificationsSuspended) {
            return false;
        } else {
            synchronized (jobs) {
                if (job == null) {
                    // The copy is taken under the list lock, so jobs run without holding it and
                    // concurrent add or remove calls do not disturb the loop.
                    taskSnapshot = new ArrayList<RegistryJob<AcdlCompositeAsset>>(this.jobs);
                } else {
                    taskSnapshot = new ArrayList<>();
                    taskSnapshot.add(job);
                }
            }
        }

        final Map<AcdlCompositeAsset, Repository.Change> regChanges = getRegistryChanges(diff, logPollingMessage);

        // True is returned for empty changes too, so the state moves past diffs that touch no
        // assets.
        if (!regChanges.isEmpty()) {
            taskSnapshot.forEach(t -> notify(t, regChanges));
        }
        return true;
    }

    private void reactToFileCommands() throws IOException, GitAPIException, TransformerException {
        // Only Git repositories are checked for file commands, so for any other repository
        // notifications are never suspended.
        if (!(repository instanceof GitRepository)) {
            return;
        }

        LOG.debug("[{}] Checking remote repository for file commands.", role);

        final Path commandFolder = registry.getRegistryFolder().resolve(COMMAND_FOLDER);

        // A missing or empty command folder means there is no command, and any earlier suspension
        // ends.
        if (!Files.exists(commandFolder) || isEmptyDir(commandFolder.toFile())) {
            LOG.debug("[{}] File commands not found. Continuing with the sync.", role);
            notificationsSuspended = false;
            return;
        }

        final Path transformPropertiesCommandFile = commandFolder.resolve(TRANSFORM_PROPERTIES_COMMAND_FILE);
        final boolean transformPropertiesCommandExists = Files.exists(transformPropertiesCommandFile);
        if (transformPropertiesCommandExists) {
            LOG.debug("[{}] Found {} file command.", role, TRANSFORM_PROPERTIES_COMMAND_FILE);
        }
        // Any executor that sees the transform command stops notifying and keeps its repository
        // state until the file is gone. If other files sit in the command folder but this one does
        // not, the suspension is cleared.
        notificationsSuspended = transformPropertiesCommandExists;

        // if the executor role is not reactor, it is not allowed to perform any actions, such as pushing changes and
        // should only be waiting for the reactor to react.
        if (!role.equals(ROLE_CONFIG_VALUE_REACTOR)) {
            return;
        }

        boolean pushChanges = false;

        if (transformPropertiesCommandExists) {
            boolean isCommandExecutionSuccessful = executeCommandTransformProperties();
            LOG.debug("[{}] {} command finished {} actual changes", role, TRANSFORM_PROPERTIES_COMMAND_FILE,
                    isCommandExecutionSuccessful ? "with" : "without");
            // The reactor deletes the command file and pushes the deletion. It stays suspended for
            // this cycle, because the flag was set above. Its next poll finds no command file and
            // clears the suspension.
            Files.delete(transformPropertiesCommandFile);
            pushChanges = true;
        }

        if (pushChanges) {
            pushChanges((GitRepository) repository);
        }
    }

    private static boolean isEmptyDir(File file) {
        // A "command" path that is a plain file counts as non-empty here.
        return file.isDirectory() && file.list().length == 0;
    }

    private boolean executeCommandTransformProperties() throws IOException, TransformerException {
        LOG.info("[{}] Starting execution of the transformation properties command.", role);
        final Path configPath = Paths.get(registry.getRegistryFolder().toUri()).resolve("config");
        // A missing config folder, like an empty match list, means no transformer runs and false
        // is returned.
        if (!configPath.toFile().exists()) {
            LOG.info("[{}] {} file command is present but no transformation configuration is found.", role,
                    TRANSFORM_PROPERTIES_COMMAND_FILE);
            return false;
        }
        final List<Path> configuredTransformers;
        try (Stream<Path> configPathWalk = Files.walk(configPath)) {
            // Matching ignores case and covers the whole config tree. Any name containing
            // "replacer" counts, whatever its extension; other names need "transformer" and a
            // ".properties" ending.
            configuredTransformers = configPathWalk.filter(f -> {
                final String fileName = f.getFileName().toString().toLowerCase(Locale.ROOT);
                return fileName.contains("replacer")
                        || (fileName.contains("transformer") && fileName.endsWith(".properties"));
            }).collect(Collectors.toList());
        }
        if (configuredTransformers.isEmpty()) {
            LOG.info("[{}] {} file command is present but no transformation configuration is found.", role,
                    TRANSFORM_PROPERTIES_COMMAND_FILE);
            return false;
        }

        boolean isTransformationExecuted = false;
        for (Path configuredTransformer : configuredTransformers) {
            LOG.debug("[{}] Found transformer configuration {}", role, configuredTransformer.getFileName());
            String configuredTransformerName = configuredTransformer.getFileName().toString();
            // Example: "valueReplacer.properties" becomes the class
            // com.zallador.platform.lar.transformer.acdl.properties.ValueReplacer. The replace
            // call removes every ".properties" in the name.
            configuredTransformerName = configuredTransformerName.replace(".properties", "");
            String transformerName = capitalize(configuredTransformerName);

            final Class<? extends Transformer> transformerClass;
            try {
                transformerClass = (Class<? extends Transformer>) Class
                        .forName("com.zallador.platform.lar.transformer.acdl.properties." + transformerName);
            } catch (ClassNotFoundException ex) {
                // An unknown class is skipped, so the other configured transformers still run.
                LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0021"), role,
                        configuredTransformer);
                continue;
            }

            final Transformer<AcdlCompositeAsset> transformer;
            try {
                transformer = transformerClass.newInstance();
            } catch (InstantiationException | IllegalAccessException ex) {
                LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0022"),
                        role, transformerClass);
                continue;
            }

            // The asset list is rebuilt from the namespaces for each transformer.
            final List<AcdlCompositeAsset> allAssets = new ArrayList<>();
            for (Namespace<AcdlCompositeAsset> namespace : registry.getNamespaces()) {
                allAssets.addAll(Arrays.asList(namespace.listAssets()));
            }

            TransformerStatus transformerStatus = transformer.transform(registry, allAssets);
            // This is overwritten on each pass, so the returned value is the status of the last
            // transformer that ran.
            isTransformationExecuted = transformerStatus.getStatus();
            if (isTransformationExecuted) {
                LOG.info("[{}] Transformation ended successfully.", role);
            } else {
                LOG.info("[{}] Transformation ended but no assets were modified.", role);
            }
        }

        return isTransformationExecuted;
    }

    private void pushChanges(GitRepository gitRepository) throws GitAPIException {
        gitRepository.syncBack(true, null, REACTOR_COMMIT_MESSAGE);
    }

    private Map<AcdlCompositeAsset, Repository.Change> getRegistryChanges(Diff diff, final boolean logPollingMessage) {
        final Map<URI, Repository.Change> repoChanges = diff.getChanges();
        if (repoChanges.isEmpty()) {
            if (logPollingMessage) {
                LOG.debug("[{}] The repository synchronization did not return any output. Skipping notification", role);
            }
        } else {
            // Real changes are always logged at info; the empty case above logs only on polls
            // chosen for logging.
            LOG.info("[{}] The repository has the following changes: \n{}", role, getRepoChangesForPrint(repoChanges));
        }
        return repoToRegistryChanges(repoChanges);
    }

    private String capitalize(String string) {
        return string.substring(0, 1).toUpperCase(Locale.ROOT) + string.substring(1);
    }

    private boolean isLockedRepository() {
        // A repository without lock support reports itself unlocked, so accept never calls unlock
        // for it.
        if (!(repository instanceof RepositoryLockable)) {
            LOG.debug("[{}] Repository located at {} with name {} does not support lock", role,
                    repository.getLocalStore(), RepositoryLockable.class.getName());
            return false;
        }
        return ((RepositoryLockable) repository).isLocked();
    }

    private String getSolutionId() throws GitAPIException {
        if (!(repository instanceof GitRepository)) {
            LOG.debug("[{}] Solution ID for repository located at {} as it is not an instance of {}", role,
                    repository.getLocalStore(), GitRepository.class.getName());
            return null;
        }

        final GitWrapper gitWrapper = ((GitRepository) repository).getGitWrapper();

        String latestTagName = ACDLRegistryUtil.getLatestTagName(registry);
        // Without a tag there is no solution id, and the MDC key is removed.
        if (latestTagName == null || latestTagName.isEmpty()) {
            LOG.debug("[{}] There aren't any tags in the repository with path {}", role, repository.getLocalStore());
            return null;
        }

        String lastCommitMessage = getLastCommitMessageForRegistry(gitWrapper);
        if (lastCommitMessage == null || lastCommitMessage.isEmpty()) {
            LOG.debug("[{}] The last log message for registry with path does not exist {}", role,
                    registry.getRegistryFolder());
            return null;
        }

        // The last commit for the registry must mention the latest tag
        if (!lastCommitMessage.contains(latestTagName)) {
            LOG.info("[{}] The latest tag name {} is not included in the last commit message {} for registry with path {}",
                    role, latestTagName, lastCommitMessage, registry.getRegistryFolder());
            return null;
        }
        LOG.info("[{}] Latest git tag for the registry with local folder: '{}' is '{}'", role,
                registry.getRegistryFolder(), latestTagName);
        // The tag name itself serves as the solution id.
        return latestTagName;
    }

    private String getLastCommitMessageForRegistry(final GitWrapper gitWrapper) throws GitAPIException {
        final Path repositoryRoot = new File(repository.getLocalStore()).toPath();
        final Path registryRoot = registry.getRegistryFolder();
        final String relativeRegistryPath = repositoryRoot.relativize(registryRoot).toString();
        // Only the newest commit is read.
        final Iterable<RevCommit> lastCommitMessages = gitWrapper.log(relativeRegistryPath).setMaxCount(1).call();
        return GitUtil.getRevCommit(lastCommitMessages, 0).getShortMessage();
    }

    private boolean shouldLogPollingMessage() {
        // With the default of 30, polls 1, 32, 63 and so on log: one poll in every interval + 1. A
        // value of 0 logs every poll, and a negative value logs only the first.
        final boolean logPollingMessage = pollingMessageIntervalCounter == 0;
        if (logPollingMessage) {
            pollingMessageIntervalCounter = pollingMessageInterval;
        } else {
            pollingMessageIntervalCounter--;
        }
        return logPollingMessage;
    }
}
