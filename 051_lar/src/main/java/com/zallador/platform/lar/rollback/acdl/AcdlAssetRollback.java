package com.zallador.platform.lar.rollback.acdl;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.Messages;
import com.zallador.platform.lar.promotion.util.AcdlAssetPromotionUtil;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.lar.rollback.NoPreviousHistoryException;
import com.zallador.platform.lar.rollback.RollbackException;
import com.zallador.platform.lar.rollback.spi.AbstractRollback;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.registry.acdl.search.AcdlAssetSearcher;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.git.util.GitUtil;
import com.zallador.platform.repository.git.util.GitWrapper;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.annotations.Nullable;
import org.eclipse.jgit.api.CherryPickCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.slf4j.Logger;

/**
 * ACDL asset class for rollback.
 */
public class AcdlAssetRollback extends
                AbstractRollback<AcdlCompositeAsset> {

        private final static Logger LOG = LoggerFactory.getLogger(AcdlAssetRollback.class);

        private Path registryFolder;
        private URI repositoryFolder;
        private GitRepository repository;

        /**
         * Creates a rollback for the given ACDL registry.
         */
        public AcdlAssetRollback(final Registry<AcdlCompositeAsset> registry) {
                super(registry);

                this.registryFolder = this.registry.getRegistryFolder();
                // The registry's repository must be a GitRepository. The folders and repository
                // are read once at construction and are not refreshed later.
                this.repository = (GitRepository) registry.getRepository();
                this.repositoryFolder = this.repository.getLocalStore();
        }

        /**
         * @see AssetRollback#evaluateRollbackAssets(List, List, boolean)
         */
        @Override
        public List<String> evaluateRollbackAssets(final List<AcdlCompositeAsset> assets,
                        final List<String> excludedAssets, final boolean deleteHistorylessAssets)
                        throws RollbackException {
                RepositoryLockableUtil.lockRepository(this.repository);

                // The reference captured before any change is the point every exit path restores
                // to. It is null if the current reference could not be read, and in that case null
                // is passed on to cleanRepoState unchanged.
                String initialStateBackup = getCurrentState();

                try {
                        this.rollbackAssetsWithoutSyncBack(assets, deleteHistorylessAssets);
                        // The index is updated before the consistency check so that the check sees
                        // the rolled-back files rather than the old ones.
                        this.forceIndexUpdate();

                        return this.registry.evaluateConsistency(excludedAssets);
                } catch (RollbackException e) {
                        throw e;
                } catch (Exception e) {
                        throw new RollbackException("Rollback cannot be evaluated", e);
                } finally {
                        // Evaluation never keeps its changes: the repository is restored on
                        // success as well as on failure. Only the list of missing dependencies is
                        // returned.
                        try {
                                this.cleanRepoState(initialStateBackup);
                                try {
                                        // The searcher is rebuilt after the restore so that later searches
                                        // see the restored files. A failure here is only logged so that it
                                        // does not replace the result or the original exception.
                                        this.forceIndexUpdate();
                                } catch (IOException | RegistryException | AssetSearchException
                                                | AssetParserException ex) {
                                        LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                                        "OGILARW0019"), ex);
                                }
                        } finally {
                                RepositoryLockableUtil.unlockRepository(this.repository);
                        }
                }
        }

        /**
         * @see AssetRollback#evaluateRollbackToPreviousState(List)
         */
        @Override
        public List<String> evaluateRollbackToPreviousState(final List<String> excludedAssets)
                        throws RollbackException {
                RepositoryLockableUtil.lockRepository(this.repository);

                String initialStateBackup = getCurrentState();

                try {
                        this.rollbackToPreviousStateWithoutSyncBack();
                        this.forceIndexUpdate();

                        return this.registry.evaluateConsistency(excludedAssets);
                } catch (RollbackException e) {
                        throw e;
                } catch (Exception e) {
                        throw new RollbackException("Rollback cannot be evaluated", e);
                } finally {
                        try {
                                this.cleanRepoState(initialStateBackup);
                                try {
                                        this.forceIndexUpdate();
                                } catch (IOException | RegistryException | AssetSearchException
                                                | AssetParserException ex) {
                                        LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                                        "OGILARW0019"), ex);
                                }
                        } finally {
                                RepositoryLockableUtil.unlockRepository(this.repository);
                        }
                }
        }

        /**
         * @see AbstractRollback#rollbackAssets(List,List,String,String,boolean)
         */
        @Override
        protected void rollbackAssets(final List<AcdlCompositeAsset> assets,
                        final List<String> excludedAssets, final String solutionId,
                        final String commitMessage, final boolean deleteHistorylessAssets)
                        throws RollbackException {
                // Starts as null so that the failure message shows null if the rollback fails
                // before any names are collected.
                List<String> assetNames = null;

                RepositoryLockableUtil.lockRepository(this.repository);

                String initialStateBackup = getCurrentState();

                try {
                        assetNames = this.rollbackAssetsWithoutSyncBack(assets,
                                        deleteHistorylessAssets);
                        this.forceIndexUpdate();

                        // The consistency check runs before the commit. An inconsistent result is
                        // therefore never committed or pushed, and the catch restores the saved
                        // state.
                        this.assertRegistryConsistency(assetNames, excludedAssets);

                        String defaultCommitMessage =
                                        "[rollback] Rolling back assets \n" + assetNames;

                        Set<String> changes = this.addAndCommitToRepository(this.repository,
                                        defaultCommitMessage, solutionId, commitMessage);

                        // An empty change set means nothing new was committed. The solution ID is
                        // then still recorded by amending the latest commit. For solution "S1",
                        // the new message is "[S1]" + default message + blank line + the short
                        // message of the registry's last commit.
                        if (changes.isEmpty() && solutionId != null) {
                                this.amendLatestCommitMessage(defaultCommitMessage, solutionId);
                        }

                        // The tag is added only after the commit and any amend, so it is placed on
                        // the final history.
                        AcdlAssetPromotionUtil.addSolutionTagIfNeeded(this.repository, solutionId);

                        // The push is the last step. It runs only once the consistency check,
                        // commit, amend and tag have all succeeded.
                        this.repository.syncBackForce(true);

                        LOG.info("Assets '{}' in registry with local folder '{}' have been rolled back and pushed "
                                        + "successfully", assetNames, this.registryFolder);
                } catch (Exception e) {
                        // On any failure the local repository is reset to the captured reference,
                        // and the searcher is rebuilt, before the exception is rethrown.
                        this.cleanRepoState(initialStateBackup);
                        try {
                                this.forceIndexUpdate();
                        } catch (IOException | RegistryException | AssetSearchException
                                        | AssetParserException ex) {
                                LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                                "OGILARW0019"), ex);
                        }
                        // A RollbackException is rethrown unchanged. Any other exception is
                        // wrapped, with only the folder name in the message and the full path in
                        // the debug log.
                        if (e instanceof RollbackException) {
                                throw (RollbackException) e;
                        }
                        String errorMessage =
                                        "Unable to rollback assets: '%s' in registry with local folder: '%s'";
                        LOG.debug(String.format(errorMessage, assetNames, this.registryFolder));
                        throw new RollbackException(String.format(errorMessage, assetNames,
                                        this.registryFolder.getFileName()), e);
                } finally {
                        // The unlock is in finally, so it also runs when the restore or the
                        // rethrow ends the method.
                        RepositoryLockableUtil.unlockRepository(this.repository);
                }
        }
        
        /**
         * @see AbstractRollback#rollbackToPreviousState(List, String)
         */
        @Override
        protected void rollbackToPreviousState(final List<String> excludedAssets, final String solutionId)
                        throws RollbackException {
                RepositoryLockableUtil.lockRepository(this.repository);

                String initialStateBackup = getCurrentState();

                try {
                        this.rollbackToPreviousStateWithoutSyncBack();
                        this.forceIndexUpdate();

                        // A null asset list selects the whole-registry wording in the
                        // inconsistency message.
                        this.assertRegistryConsistency(null, excludedAssets);

                        // 1. Commit the changes
                        String defaultCommitMessage =
                                        "[rollback] Rolling back to previous state";

                        Set<String> changes = this.addAndCommitToRepository(this.repository,
                                        defaultCommitMessage, solutionId, null /*customCommitMessage*/);

                        if (changes.isEmpty() && solutionId != null) {
                                this.amendLatestCommitMessage(defaultCommitMessage, solutionId);
                        }

                        // Add the tag with the solution ID to the repository
                        AcdlAssetPromotionUtil.addSolutionTagIfNeeded(this.repository, solutionId);

                        // 2. Sync back
                        this.repository.syncBackForce(true);
                } catch (Exception e) {
                        this.cleanRepoState(initialStateBackup);
                        try {
                                this.forceIndexUpdate();
                        } catch (IOException | RegistryException | AssetSearchException
                                        | AssetParserException ex) {
                                LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                                "OGILARW0019"), ex);
                        }
                        if (e instanceof RollbackException) {
                                throw (RollbackException) e;
                        }
                        String errorMessage =
                                        "Unable to rollback all assets in registry: '%s'";
                        LOG.debug(String.format(errorMessage, this.registryFolder));
                        throw new RollbackException(
                                        String.format(errorMessage, this.registryFolder.getFileName()), e);
                } finally {
                        RepositoryLockableUtil.unlockRepository(this.repository);
                }
        }

        /**
         * Add and commit to the repository all the changes.
         *
         * @param repository            repository to operate
         * @param suffixCommitMessage   suffix to the commit message
         * @param solutionId            the solution ID defined during the rollback operation
         * @param customCommitMessage   the message added as first line in the rollback commit message
         * @return the name of all the files committed.
         * @throws GitAPIException thrown if there is a problem while committing
         */
        private Set<String> addAndCommitToRepository(final GitRepository repository,
                        final String suffixCommitMessage, final String solutionId, final String customCommitMessage)
                        throws GitAPIException {
                String finalCommitMessage = suffixCommitMessage;

                // A null or empty custom message is ignored. Otherwise it becomes the first
                // paragraph. For example, "Fix" with the suffix "[rollback] Rolling back assets
                // \n[a, b]" gives "Fix\n\n[rollback] Rolling back assets \n[a, b]".
                if (customCommitMessage != null && !customCommitMessage.isEmpty()) {
                        LOG.info("There is a user defined commit message which will be used for rollback: {}", customCommitMessage);
                        finalCommitMessage = customCommitMessage + "\n\n" + finalCommitMessage;
                }

                // The solution ID is prefixed last, with no space, so it ends up in front of the
                // custom message. With "S1" the result is "[S1]Fix\n\n[rollback]...". A null or
                // empty ID adds nothing.
                if (solutionId != null && !solutionId.isEmpty()) {
                        LOG.info("There is a defined solution ID which will be added to the rollback commit message: {}", solutionId);
                        finalCommitMessage = "[" + solutionId + "]" + finalCommitMessage;
                }

                // Returns the names of the files that were committed. An empty set means no commit
                // was made.
                return AcdlAssetPromotionUtil.addAndCommitIfNeeded(repository,
                                finalCommitMessage);
        }

        /**
         * Amends the latest commit message.
         *
         * @param commitMessage
         *            the amend commit message.
         * @param solutionId
         *            the solution ID to be added to the commit message
         * @throws GitAPIException
         *             git exception.
         */
        private void amendLatestCommitMessage(final String commitMessage,
                        final String solutionId) throws GitAPIException {
                String lastCommitMessage = getLastCommitMessage();

                // The solution ID is wrapped in brackets as it is given, with no check for an
                // empty value.
                String amendedCommitMessage =
                                "[" + solutionId + "]" + commitMessage + "\n\n" + lastCommitMessage;

                LOG.debug("Amending last commit message from:'{}', to: '{}'", lastCommitMessage,
                                amendedCommitMessage);

                // Amending rewrites the current HEAD commit, so its ID changes.
                this.repository.getGitWrapper().commit().setAmend(true)
                                .setMessage(amendedCommitMessage).call();
        }

        /**
         * Returns the short message of the last commit that touched the registry folder.
         *
         * @return
         *          the last commit message
         * @throws GitAPIException
         */
        private String getLastCommitMessage() throws GitAPIException {
                GitRepository gitRepo = (GitRepository) this.registry.getRepository();
                GitWrapper gitWrapper = gitRepo.getGitWrapper();

                // The git log is read while holding the repository lock, and the lock is always
                // released in finally.
                gitRepo.tryLock();
                try {
                        Path repositoryLocalStore = Paths.get(this.registry.getRepository().getLocalStore());
                        Path registryFolder = this.registry.getRegistryFolder();
                        String registryRelativeFolder = repositoryLocalStore.relativize(registryFolder).toString();
                        RevCommit lastCommit = this.getLastCommitForPath(gitWrapper, registryRelativeFolder);
                        // The short message is the first paragraph of the commit message folded
                        // onto one line. Any later paragraphs are not carried into the amended
                        // message.
                        return lastCommit.getShortMessage();
                } finally {
                        gitRepo.unlock();
                }
        }

        /**
         * Gets the previous commit id for the asset specified by the provided
         * path.
         * 
         * @param git
         *            the Git wrapper.
         * @param acdlRelativeLocation
         *            the path in the Git repository to the ACDL asset.
         * @return the previous commit id, or null if there is no previous
         *         commit for the path.
         * @throws NoHeadException
         *             if the head commit is missed, while trying to get its
         *             tree.
         * @throws GitAPIException
         *             if there is a problem with the git wrapper API calls.
         */
        @Nullable
        private String getPreviousCommitIdForAsset(final GitWrapper git,
                        final String acdlRelativeLocation) throws NoHeadException, GitAPIException {
                try {
                        RevCommit currentCommit = this.getLastCommitForPath(git, acdlRelativeLocation);
                        RevCommit previousCommit = this.getPreviousCommitForPath(git, acdlRelativeLocation,
                                        false /* skipLastCommit */);

                        /**
                         * If the latest commit was a transformation-related commit, then the previous
                         * commit should be the one from two commits ago, in order to skip that
                         * transformation commit in history.
                         */
                        if (isTransformationCommit(currentCommit)) {
                                previousCommit = this.getPreviousCommitForPath(git, acdlRelativeLocation,
                                                true /* skipLastCommit */);
                        }

                        // The log for this path is run again for each lookup rather than reused.
                        return previousCommit.getId().name();
                } catch (IndexOutOfBoundsException e) {
                        LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                        "OGILARW0017", acdlRelativeLocation));
                        return null;
                }
        }

        /**
         * Gets the last (HEAD) commit id for the asset specified by the provided
         * path.
         * 
         * @param git
         *            the JGit wrapper.
         * @param relativeLocation
         *            the relative path in the Git repository to the ACDL asset.
         * @return the commit id.
         * @throws GitAPIException
         *             if there is a problem with the git wrapper API calls.
         */
        private String getLastCommitIdForPath(final GitWrapper git, final String relativeLocation)
                        throws GitAPIException {
                return this.getLastCommitForPath(git, relativeLocation).getId().name();
        }

        /**
         * Gets the last (HEAD) commit for the asset specified by the provided
         * path.
         * 
         * @param git
         *            the JGit wrapper.
         * @param relativeLocation
         *            the relative path in the Git repository to the ACDL asset.
         * @return the commit.
         * @throws GitAPIException
         *             if there is a problem with the git wrapper API calls.
         */
        private RevCommit getLastCommitForPath(final GitWrapper git, final String relativeLocation)
                        throws GitAPIException {
                Iterable<RevCommit> revCommits = git.log(relativeLocation).call();
                return this.getLastCommit(revCommits);
        }

        /**
         * Gets the last commit from a list of commits.
         * 
         * @param revCommits
         *            the list of commits.
         * @return the last commit.
         */
        private RevCommit getLastCommit(final Iterable<RevCommit> revCommits) {
                // Git log lists commits newest first, so index 0 is the latest commit that touched
                // the logged path.
                return GitUtil.getRevCommit(revCommits, 0);
        }

        /**
         * Gets the previous commit for the given path.
         * 
         * @param git
         *            the Git wrapper.
         * @param acdlRelativeLocation
         *            the path in the Git repository to the ACDL asset.
         * @param skipLastCommit
         *            whether to skip the previous commit and take the one before it.
         * @return the previous commit.
         * @throws NoHeadException
         *             if the head commit is missed, while trying to get its
         *             tree.
         * @throws GitAPIException
         *             if there is a problem with the git wrapper API calls.
         */
        private RevCommit getPreviousCommitForPath(final GitWrapper git, final String acdlRelativeLocation,
                        final boolean skipLastCommit) throws NoHeadException, GitAPIException {
                /**
                 * By default, get only the previous commit, but if skipLastCommit boolean is used,
                 * skip that and get the one before the previous one.
                 */
                int previousCommitIdx = 1;
                if (skipLastCommit) {
                        previousCommitIdx = 2;
                }

                Iterable<RevCommit> revCommits = git.log(acdlRelativeLocation).call();
                return GitUtil.getRevCommit(revCommits, previousCommitIdx);
        }

        /**
         * Replaces backward slash by forward slash.
         *
         * @param location
         *            to be converted to Unix format
         * @return the converted path to Unix format
         */
        private String separatorsToUnix(final String location) {
                // Paths are compared and passed to git in '/' form, so Windows separators are
                // converted. A null input is returned unchanged.
                if (location != null && location.indexOf('\\') != -1) {
                        return location.replace('\\', '/');
                }
                return location;
        }

        /**
         * Main rollback operation without syncback for the specified assets.
         *
         * @param assets
         *            the set of assets to be rolled back.
         * @param deleteHistorylessAssets
         *            whether to agressively delete assets without history (if false,
         *            raises an exception)
         *
         * @return the set of asset names rolled back.
         *
         * @throws RollbackException
         *             if there is a problem with the rollback operation.
         */
        private List<String> rollbackAssetsWithoutSyncBack (final List<AcdlCompositeAsset> assets,
                        final boolean deleteHistorylessAssets)
                        throws RollbackException {
                GitWrapper git = null;
                List<String> assetNames = new ArrayList<>();

                try {
                        git = this.repository.getGitWrapper();

                        for (AcdlCompositeAsset asset : assets) {

                                // One null entry aborts the whole list. Assets earlier in the list
                                // may already have been checked out or deleted. The generic catch
                                // below wraps this exception into a RollbackException, and callers
                                // restore the saved state.
                                if (asset == null) {
                                        throw new IllegalArgumentException("The asset list for rollback should not " +
                                                        "contain null object");
                                }

                                String assetName = asset.getName();
                                assetNames.add(assetName);

                                String acdlRelativeLocation =
                                                this.separatorsToUnix(AcdlAssetPromotionUtil
                                                                .getAcdlLocationRelativeToRepositoryRoot(this.registry,
                                                                                asset).toString());
                                String binaryRelativeLocation =
                                                this.separatorsToUnix(AcdlAssetPromotionUtil
                                                .getBinaryLocationRelativeToRepositoryRoot(this.registry, asset)
                                                .toString());

                                String previousCommitID =
                                                this.getPreviousCommitIdForAsset(git, acdlRelativeLocation);

                                /**
                                 * If there is no previous commit (i.e. the ACDL has been added to the
                                 * repository and never modified), there's nothing that can be done to roll
                                 * back the asset to the previous state. User can then choose to aggressively
                                 * delete the asset from the registry.
                                 */
                                if (previousCommitID == null) {
                                        // Without permission to delete assets that have no
                                        // history, an asset with no previous commit stops the
                                        // rollback for all assets.
                                        if (!deleteHistorylessAssets) {
                                                String errorMessage =
                                                                "Cannot rollback due to no previous commit for %s.";
                                                LOG.debug(String.format(errorMessage,acdlRelativeLocation));

                                                throw new NoPreviousHistoryException(
                                                                String.format(errorMessage, assetName));
                                        } else {
                                                LOG.debug("Cannot find previous commit id for asset in path: "
                                                                + "'{}'", acdlRelativeLocation);

                                                Path acdlLocation =AcdlAssetPromotionUtil
                                                                        .getAcdlLocation(this.registry, asset);
                                                // Files.delete throws if the file is absent. A
                                                // missing ACDL or binary file therefore aborts the
                                                // loop.
                                                Files.delete(acdlLocation);
                                                LOG.debug("Asset ACDL deleted: {}", acdlLocation);

                                                Path binaryLocation = AcdlAssetPromotionUtil
                                                                        .getBinaryLocation(this.registry, asset);
                                                Files.delete(binaryLocation);
                                                LOG.debug("Asset binary deleted: {}", binaryLocation);

                                                // The local sync runs only after both files of the
                                                // asset are gone.
                                                this.repository.syncLocal();
                                        }
                                } else {

                                        LOG.debug("Asset in path: '{}' has previous commit ID: '{}'",
                                                acdlRelativeLocation, previousCommitID);

                                        // A checkout with paths restores only these two paths, in
                                        // both the index and the working tree, from the given
                                        // commit. HEAD and all other files stay as they are.
                                        git.checkout().setStartPoint(previousCommitID)
                                                        .addPath(acdlRelativeLocation)
                                                        .addPath(binaryRelativeLocation).call();
                                        LOG.debug("Asset with name: '{}' reverted to revision: '{}'",
                                                        assetName, previousCommitID);
                                }
                        }

                } catch (RollbackException e) {
                        throw e;
                } catch (Exception e) {
                        String errorMessage =
                                        "Unable to rollback assets: '%s' in registry: '%s'";
                        LOG.debug(String.format(errorMessage, assets, this.registryFolder));
                        throw new RollbackException(
                                        String.format(errorMessage, assets,
                                                        this.registryFolder.getFileName()), e);
                }

                LOG.info("Assets '{}' in registry '{}' have rolled back successfully", assetNames,
                                this.registryFolder);
                return assetNames;
        }

        /**
         * Rolling back to a previous state of the registry includes the following steps:
         * 1. Find the previous commit ID for the root folder of the registry
         * 2. Compare the last commit ID for the registry root with the last commit ID
         *    of the repository:
         *      a. If they are equal, hard reset the repository to HEAD~1 (HEAD~2 if the
         *         last commit is a transformation commit).
         *      b. Otherwise, keep the changes made after the registry's last commit:
         *           - Collect the repository commits made after the registry's last commit
         *           - Create and checkout a temporary branch at the registry's previous commit
         *           - Cherry pick the collected commits onto the temporary branch
         *           - Checkout the original branch
         *           - Hard reset the original branch to the registry's previous commit
         *           - Merge the temporary branch into the original branch
         *           - Delete the temporary branch
         */
        private void rollbackToPreviousStateWithoutSyncBack() throws RollbackException {
                GitWrapper git = null;
                try {
                        Path registryRoot = this.registry.getRegistryFolder();

                        git = this.repository.getGitWrapper();

                        Path repositoryLocalPath = Paths.get(this.registry.getRepository().getLocalStore());
                        String registryRootLocation =
                                        this.separatorsToUnix(repositoryLocalPath.relativize(registryRoot).toString());

                        // The path passed here is the registry root relative to the repository
                        // root, using forward slashes. The result is null when the registry folder
                        // has no earlier commit.
                        String registryPreviousCommitID =
                                        this.getPreviousCommitIdForAsset(git, registryRootLocation);

                        // A registry whose folder has only one commit cannot be rolled back. In
                        // that case the operation aborts before any git state is changed.
                        if (registryPreviousCommitID == null) {
                                String errorMessage =
                                                "Cannot rollback due to no previous commit for %s.";
                                LOG.debug(String.format(errorMessage, registryRootLocation));

                                throw new NoPreviousHistoryException(
                                                String.format(errorMessage, registryRoot.getFileName()));
                        }

                        String registryLastCommitID =
                                        this.getLastCommitIdForPath(git, registryRootLocation);

                        // This log covers the whole repository, not just the registry folder. Its
                        // first entry is the repository HEAD.
                        Iterable<RevCommit> repositoryLog = git.log().call();
                        RevCommit repositoryLastCommit = this.getLastCommit(repositoryLog);

                        // If the registry folder was touched by the repository's newest commit, no
                        // later commits need to be preserved, so a plain hard reset is enough. The
                        // reset counts first-parent steps from HEAD. It does not target the
                        // registry's previous commit ID directly.
                        if (registryLastCommitID.equals(repositoryLastCommit.getId().name())) {
                                String refToResetTo = "HEAD~1";
                                /**
                                 * If latest commit is a transformation-related commit, move the repository
                                 * state to the one before the last.
                                 */
                                if (isTransformationCommit(repositoryLastCommit)) {
                                        refToResetTo = "HEAD~2";
                                }

                                git.reset().setMode(ResetCommand.ResetType.HARD).setRef(refToResetTo).call();
                                LOG.debug("The registry '{}' is rolled back to its previous state.",
                                                this.registryFolder);
                                return;
                        }

                        // The cherry-pick list holds the commits made after the registry's last
                        // commit, oldest first: a fresh log is walked from newest to oldest until
                        // the registry's last commit, which is never added.
                        List<AnyObjectId> commitsForCherryPick = new ArrayList<AnyObjectId>();
                        for (RevCommit revCommit : git.log().call()) {
                                AnyObjectId commitObjectId = revCommit.getId();
                                String commitId = commitObjectId.name();
                                if (commitId.equals(registryLastCommitID)) {
                                        break;
                                }
                                commitsForCherryPick.add(0, commitObjectId);
                        }

                        final String originalBranch = this.repository.getBranch();
                        // The fixed branch name is created with force at the next step. A leftover
                        // branch of this name from an interrupted run is therefore reset to the
                        // start point rather than causing a failure.
                        final String workingBranchName = "repair";

                        git.checkout()
                                        .setName(workingBranchName)
                                        .setForce(true)
                                        .setCreateBranch(true)
                                        .setStartPoint(registryPreviousCommitID)
                                        .call();

                        final CherryPickCommand cherryPickCommand = git.cherryPick();
                        commitsForCherryPick.forEach(commit -> cherryPickCommand.include(commit));

                        cherryPickCommand.call();

                        // The original branch must be checked out again before the reset.
                        // Otherwise the hard reset below would move the temporary branch instead
                        // of the original one.
                        git.checkout().setName(originalBranch).call();

                        // After this reset the original branch holds the registry's previous
                        // state. The merge that follows brings back the later, non-registry
                        // commits collected above.
                        git.reset().setMode(ResetCommand.ResetType.HARD).setRef(registryPreviousCommitID).call();

                        // Resolves the temporary branch name to its current tip. The tip holds the
                        // cherry-picked commits on top of the registry's previous commit, and it
                        // is the commit merged back into the original branch.
                        ObjectId mergeBase = git.getRepository().resolve(workingBranchName);
                        git.merge().include(mergeBase).call();

                        // The branch is deleted with force so that removal does not depend on
                        // git's own merged-branch check.
                        git.branchDelete().setBranchNames(new String [] {workingBranchName}).setForce(true).call();

                        LOG.debug("The registry '{}' is rolled back to its previous state.",
                                        this.registryFolder);
                } catch (RollbackException e) {
                        throw e;
                } catch (Exception e) {
                        String errorMessage =
                                        "Unable to roll back the registry '%s' to its previous state";
                        LOG.debug(String.format(errorMessage, this.registryFolder));
                        throw new RollbackException(
                                        String.format(errorMessage, this.registryFolder.getFileName()), e);
                }
        }

        /**
         * Returns null, after logging a warning, if the current reference cannot be read. The
         * caller still proceeds with the rollback.
         */
        private String getCurrentState() {
                try {
                        return AcdlAssetPromotionUtil.getCurrentRepoStateReference(this.repository);
                } catch (IOException e) {
                        LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
                                        "OGILARW0018"), e);
                }
                return null;

        }

        /**
         * Resets the repository to its initial state and needs to operate with
         * a locked repository.
         *
         * @param resetRef The reference to which the repository should be set
         * @throws RollbackException
         */
        private void cleanRepoState(final String resetRef) throws RollbackException {
                LOG.info("Cleaning repository with local folder '{}'", this.repositoryFolder);

                try {
                        // The repository reset comes first, and the registry state is
                        // re-initialised from the restored files after it.
                        AcdlAssetPromotionUtil.cleanRepoState(this.repository, resetRef);
                        AcdlAssetPromotionUtil.initRegistryState(this.registry);
                } catch (GitAPIException e) {
                        final String errorMessage = "Unable to clean repository state of repository with local folder: ";
                        LOG.debug(errorMessage + this.repositoryFolder);

                        throw new RollbackException(errorMessage + Paths.get(this.repositoryFolder).getFileName(), e);
                } catch (RegistryException e) {
                        LOG.debug("Couldn't initiate registry state " + this.repository.getLocalStore(), e);
                }

                LOG.info("Repository with local folder '{}' is cleaned", this.repositoryFolder);
        }

        /**
         * Recreates the dependencies searcher of the registry, if the asset
         * searcher has already been created.
         *
         * @throws RegistryException
         * @throws IOException
         * @throws AssetParserException
         * @throws AssetSearchException
         */
        private void forceIndexUpdate()
                        throws IOException, RegistryException,
                                        AssetSearchException, AssetParserException {

                // Whether a searcher exists is read before getAssetSearcher is called, so the
                // check reflects the state before that call. A searcher that was never created is
                // not rebuilt here.
                boolean isAssetSearcherCreated =
                                this.registry.isAssetSearcherCreated();
                AcdlAssetSearcher assetSearcher = (AcdlAssetSearcher) this.registry
                                .getAssetSearcher();
                // recreates searcher
                if (isAssetSearcherCreated) {
                        assetSearcher.recreateDependenciesSearcher();
                }
        }

        /**
         * Finds and returns the Asset for the corresponding assetNameWithNs.
         *
         * @param assetNameWithNs
         *            The asset name with Namespace.
         * @return Asset
         * @throws Exception
         *             Any exception that might occur while retrieving the asset
         *             information.
         */
        public AcdlCompositeAsset getCompositeAssetFromAssetName(
                        final String assetNameWithNs)
                        throws Exception {
                // The registry must be an ACDLRegistry; any other registry fails here with a
                // ClassCastException.
                ACDLRegistry acdlRegistry = (ACDLRegistry) this.registry;
                return acdlRegistry.getCompositeAssetFromAssetName(assetNameWithNs);
        }

        private static boolean isTransformationCommit(final RevCommit commit) {
                // A commit counts as a transformation when its first line contains
                // "[transformation]" anywhere, not only at the start.
                return commit.getShortMessage().contains("[transformation]");
        }

        private void assertRegistryConsistency(final List<String> assetNames,
                        final List<String> excludedAssets) throws Exception {
                final boolean isRegistryConsistent = this.registry.isConsistent(excludedAssets);

                if (!isRegistryConsistent) {
                        // A null or empty name list selects the whole-registry message. Both
                        // branches throw a RollbackException carrying only the folder name, while
                        // the debug log shows the full path.
                        if (assetNames != null && !assetNames.isEmpty()) {
                                final String errorMessage = "Rollback for assets '%s' in registry '%s' "
                                                + "failed due to inconsistency after rolling back";
                                LOG.debug(String.format(errorMessage, assetNames, this.registryFolder));
                                throw new RollbackException(
                                                String.format(errorMessage, assetNames, this.registryFolder.getFileName()));
                        } else {
                                final String errorMessage = "Rollback to a previous state in registry '%s' "
                                                + "failed due to inconsistency after rolling back";
                                LOG.debug(String.format(errorMessage, this.registryFolder));
                                throw new RollbackException(
                                                String.format(errorMessage, this.registryFolder.getFileName()));
                        }
                }
        }
}
