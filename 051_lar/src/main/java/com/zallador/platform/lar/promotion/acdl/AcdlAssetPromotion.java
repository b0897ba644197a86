/*
 * Promotes ACDL composite assets from a source registry to a destination registry, where both are
 * backed by Git repositories. Each public evaluate and promote method locks the source repository
 * and then the destination repository, calls the AbstractPromotion method of the same name, and
 * releases both locks in a finally block; the protected methods do the ACDL-specific work.
 * promoteAssets records the destination state, copies each asset's ACDL and binary file, commits,
 * runs the transformers in rank order, commits their output, checks consistency and then syncs
 * back. On any failure it returns the destination to the recorded state and rethrows a
 * PromotionException that carries the statuses and changed names gathered so far.
 */
package com.zallador.platform.lar.promotion.acdl;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.Messages;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.promotion.PromotionStatus;
import com.zallador.platform.lar.promotion.spi.AbstractPromotion;
import com.zallador.platform.lar.promotion.util.AcdlAssetPromotionUtil;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.lar.transformer.Transformer;
import com.zallador.platform.lar.transformer.TransformerException;
import com.zallador.platform.lar.transformer.TransformerStatus;
import com.zallador.platform.registry.NamespaceNotFoundException;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.slf4j.Logger;

/**
 * This class implements {@link AbstractPromotion} for promoting ACDL assets.
 *
 */
public class AcdlAssetPromotion extends AbstractPromotion<AcdlCompositeAsset> {

  private static final Logger LOG = LoggerFactory.getLogger(AcdlAssetPromotion.class);

  /**
   * Used only for locking, unlocking and logging; asset files are read through the source registry
   * instead.
   */
  private GitRepository sourceRepository;
  /**
   * Receives the commits and tags, supplies the backup reference, is cleaned on failure and is
   * synced back on success; it is always locked after the source.
   */
  private GitRepository destinationRepository;

  /**
   * This instance's own copy, which executeTransformers sorts in place, so after the first run it
   * stays in rank order rather than constructor order.
   */
  List<Transformer<AcdlCompositeAsset>> transformers;

  /**
   * Constructs an <code>{@link AcdlAssetPromotion}</code> for promoting ACDL assets from the provided Source registry to the provided destination
   * registry.
   *
   * @param sourceRegistry the registry which is the source of promotion.
   * @param destinationRegistry the registry which is destination of promotion.
   */
  public AcdlAssetPromotion(Registry<AcdlCompositeAsset> sourceRegistry, Registry<AcdlCompositeAsset> destinationRegistry) {
    // With an empty list, promoteAssets runs no transformer and makes no transformation commit.
    this(sourceRegistry, destinationRegistry, Collections.emptyList());
  }

  /**
   * Constructs an <code>{@link AcdlAssetPromotion}</code> for promoting ACDL assets from the provided Source registry to the provided destination
   * registry. Allows specifying custom transformers during promotion.
   *
   * @param sourceRegistry the registry which is the source of promotion.
   * @param destinationRegistry the registry which is destination of promotion.
   * @param transformers the transformers applied to the destination after promotion; may be null.
   */
  public AcdlAssetPromotion(Registry<AcdlCompositeAsset> sourceRegistry, Registry<AcdlCompositeAsset> destinationRegistry,
      List<Transformer<AcdlCompositeAsset>> transformers) {
    super(sourceRegistry, destinationRegistry);
    // A null list is treated the same as an empty one.
    if (transformers == null) {
      transformers = Collections.emptyList();
    }

    // Copied into a mutable ArrayList because executeTransformers sorts it in place, so the
    // caller's list is never reordered.
    this.transformers = new ArrayList<>(transformers);
    // source and destination are set by the superclass constructor; these casts throw
    // ClassCastException if either repository is not a GitRepository.
    sourceRepository = (GitRepository) source.getRepository();
    destinationRepository = (GitRepository) destination.getRepository();
  }

  /**
   * Evaluates the promotion of the provided assets while holding locks on source and destination.
   *
   * @param assets the assets which need to be promoted to destination
   * @param excludedAssets the assets that will be excluded from the consistency check.
   * @return The evaluation result.
   *
   * @throws PromotionException thrown incase of any exception during evaluation.
   */
  @Override
  public List<String> evaluatePromotion(List<AcdlCompositeAsset> assets, List<String> excludedAssets) throws PromotionException {
    // The lock is taken before the try block, so if locking fails the finally block does not run
    // and cannot release locks this call never held; lockSourceAndDestination releases the source
    // lock itself when the destination lock fails.
    lockSourceAndDestination();
    try {
      return super.evaluatePromotion(assets, excludedAssets);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Evaluates the promotion of all assets while holding locks on source and destination.
   *
   * @param excludedAssets the assets that will be excluded from the consistency check.
   * @return The evaluation result.
   *
   * @throws PromotionException thrown incase of any exception during evaluation.
   */
  @Override
  public List<String> evaluatePromotionAll(List<String> excludedAssets) throws PromotionException {
    // Uses the same lock, call and unlock pattern as evaluatePromotion.
    lockSourceAndDestination();
    try {
      return super.evaluatePromotionAll(excludedAssets);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * This method promotes the provided assets to the destination.
   *
   * @param assets the assets which need to be promoted to destination
   * @return The status of the promotion.
   *
   * @throws PromotionException thrown incase of any exception during promotion.
   */
  public PromotionStatus promote(List<AcdlCompositeAsset> assets) throws PromotionException {
    lockSourceAndDestination();
    try {
      // No assets are excluded and there is no solution ID or commit message, so the commit text
      // is only the generated promotion line and asset names.
      return super.promote(assets, Collections.emptyList(), null, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Adds a solution ID; no assets are excluded and there is no user commit message.
   */
  public PromotionStatus promote(List<AcdlCompositeAsset> assets, String solutionId) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promote(assets, Collections.emptyList(), solutionId, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes the solution ID and commit message, and excludes no asset from the consistency check.
   */
  public PromotionStatus promote(List<AcdlCompositeAsset> assets, String solutionId, String commitMessage) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promote(assets, Collections.emptyList(), solutionId, commitMessage);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes exclusions only; solutionId and commitMessage stay null, so executePromotion adds
   * neither to the commit text.
   */
  public PromotionStatus promote(List<AcdlCompositeAsset> assets, List<String> excludedAssets) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promote(assets, excludedAssets, null, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes exclusions and a solution ID, with no user commit message.
   */
  public PromotionStatus promote(List<AcdlCompositeAsset> assets, List<String> excludedAssets, String solutionId) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promote(assets, excludedAssets, solutionId, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * The full overload; the shorter promote overloads repeat its locking with default values
   * instead of calling it.
   */
  @Override
  public PromotionStatus promote(List<AcdlCompositeAsset> assets, List<String> excludedAssets, String solutionId, String commitMessage)
      throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promote(assets, excludedAssets, solutionId, commitMessage);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * this method promotes all assets in the source registry to the destination. Assets previously present in the destination will be overridden
   *
   * @return The status of the promotion.
   *
   * @throws PromotionException thrown incase of any exception during promotion.
   */
  public PromotionStatus promoteAll() throws PromotionException {
    // Excludes nothing and leaves the solution ID and commit message null, so every source asset
    // is promoted under a generated commit message.
    lockSourceAndDestination();
    try {
      return super.promoteAll(Collections.emptyList(), null, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Adds a solution ID to the defaults of promoteAll().
   */
  public PromotionStatus promoteAll(String solutionId) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promoteAll(Collections.emptyList(), solutionId, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes a solution ID and commit message, and excludes no asset from the consistency check.
   */
  public PromotionStatus promoteAll(String solutionId, String commitMessage) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promoteAll(Collections.emptyList(), solutionId, commitMessage);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes exclusions only, with a null solution ID and commit message.
   */
  public PromotionStatus promoteAll(List<String> excludedAssets) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promoteAll(excludedAssets, null, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Passes exclusions and a solution ID, with no user commit message.
   */
  public PromotionStatus promoteAll(List<String> excludedAssets, String solutionId) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promoteAll(excludedAssets, solutionId, null);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * The full promoteAll overload; both locks are held for the whole call to the superclass.
   */
  @Override
  public PromotionStatus promoteAll(List<String> excludedAssets, String solutionId, String commitMessage) throws PromotionException {
    lockSourceAndDestination();
    try {
      return super.promoteAll(excludedAssets, solutionId, commitMessage);
    } finally {
      unlockSourceAndDestination();
    }
  }

  /**
   * Builds the set of names that the given composites depend on, looked up in the source registry,
   * with the self references that the util records in ownDependencies taken out.
   */
  protected Set<String> collectDependencies(Set<String> compositeAssets) throws PromotionException {
    Set<String> dependenciesCollector = new HashSet<>();
    Set<String> ownDependencies = new HashSet<>();
    try {
      // A single set is created for the whole loop and passed to every call, so its contents carry
      // over from one composite to the next instead of starting empty for each one.
      Set<String> traversedAssetsCache = new HashSet<>();
      for (String compositeAsset : compositeAssets) {
        // This adds all dependencies of the composite asset and exposed elements dependencies with self references. Self references are stored
        // separately in ownDependencies to exclude from the final result.
        AcdlAssetPromotionUtil.collectDependencies(source, compositeAsset, dependenciesCollector, ownDependencies, traversedAssetsCache);
      }
    } catch (AssetSearchException | AssetParserException | RegistryException | IOException e) {
      // Any lookup failure becomes a PromotionException with a failed status and no transformer
      // statuses.
      PromotionStatus status = new PromotionStatus(false);
      throw new PromotionException("Cannot collect dependencies for assets: " + compositeAssets, e, status);
    }

    // Removes self referential dependencies from the final result.
    dependenciesCollector.removeAll(ownDependencies);

    // Worked example of the removal above: collected {a, x, y} with own references {a} gives {x,
    // y}.
    return dependenciesCollector;
  }

  /**
   * Checks the given composite names against the destination registry, not the source; search,
   * parse, IO and registry errors are wrapped in a PromotionException with a failed status.
   */
  protected Set<String> findMissingAssets(Set<String> compositeAssets) throws PromotionException {
    try {
      return AcdlAssetPromotionUtil.findMissingAssets(destination, compositeAssets);
    } catch (AssetSearchException | AssetParserException | IOException | RegistryException e) {
      PromotionStatus status = new PromotionStatus(false);
      throw new PromotionException("Cannot find missing dependencies for assets: " + compositeAssets, e, status);
    }
  }

  /**
   * Reads each asset again by name and target namespace from the given registry and keeps the
   * input order, so the result has one entry for each input entry, duplicates included.
   */
  protected List<AcdlCompositeAsset> reloadAssetsFromRepository(Registry<AcdlCompositeAsset> registry, List<AcdlCompositeAsset> assets)
      throws NamespaceNotFoundException, IOException {
    List<AcdlCompositeAsset> actualAssets = new ArrayList<>();
    for (AcdlCompositeAsset asset : assets) {
      actualAssets.add(registry.getAsset(asset.getName(), asset.getTargetNamespace()));
    }

    return actualAssets;
  }

  protected Set<String> assetsToString(Set<AcdlCompositeAsset> assets) {
    return AcdlAssetPromotionUtil.assetsToString(assets);
  }

  /**
   * Carries out the promotion in four steps and returns a successful status with every transformer
   * status and the union of changed names; any exception from any step is rethrown as a
   * PromotionException after the destination has been cleaned up.
   */
  protected PromotionStatus promoteAssets(List<AcdlCompositeAsset> assets, List<String> excludedAssets, String solutionId, String commitMessage)
      throws PromotionException {

    // Duplicates, judged by equals, are dropped first, so an asset listed twice is copied and
    // named in the commit message only once.
    assets = distinctAssets(assets);
    // Gathers the names committed by the promotion step and the names reported by transformers; it
    // is filled as each step finishes, so a later failure still reports the earlier changes.
    Set<String> changes = new HashSet<String>();
    List<TransformerStatus> transformerStatuses = new ArrayList<>();
    // Taken before any file is copied, so cleanupDestination receives the reference to the state
    // before this call; it is null if the reference could not be read.
    String backupDestination = backupDestination();
    try {
      // 1.Execute promotion
      Set<String> changedAssets = executePromotion(assets, solutionId, commitMessage);
      changes.addAll(changedAssets);

      // Plain names without namespace, used only in the transformation commit text and in error
      // messages.
      List<String> assetNames = assets.stream().map(AcdlCompositeAsset::getName).collect(Collectors.toList());

      // 2.Execute transformers
      List<TransformerStatus> transformResults = executeTransformers(assets, assetNames, solutionId);
      // A null status, or a status with no transformed names, adds nothing to changes.
      transformerStatuses.addAll(transformResults);
      transformResults.forEach(status -> {
        if (status != null && status.getTransformedAssetsNames() != null) {
          changes.addAll(status.getTransformedAssetsNames());
        }
      });

      // 3. Validate consistency of destination.
      if (!destination.isConsistent(excludedAssets)) {
        // Both commits have already been made at this point; the exception thrown here is caught
        // below, which cleans up the destination before rethrowing.
        LOG.info("Aborting promotion due to inconsistent repository at {}", destinationRepository.getLocalStore());
        PromotionStatus<TransformerStatus> status = new PromotionStatus<>(false, transformerStatuses, changes);
        throw new PromotionException("Cannot promote assets " + assets + " Promotion would lead to an inconsistent repository at "
            + destinationRepository.getLocalStore() + " Try evaluating the promotion to get more details", status);
      }

      // 4. Sync back if everything is fine.
      destinationRepository.syncBack(true);

      // Success is reported only after the consistency check passes and syncBack returns.
      return new PromotionStatus<TransformerStatus>(true, transformerStatuses, changes);

    } catch (Exception e) {
      // Cleanup runs before the status is built, whatever the type of the exception.
      cleanupDestination(backupDestination);
      PromotionStatus<TransformerStatus> promotionStatus;
      // A PromotionException, for example from executeTransformers or the consistency check, keeps
      // its own general status and internal statuses; only its changed names are merged into
      // changes.
      if (e instanceof PromotionException) {
        PromotionException promotionException = (PromotionException) e;
        PromotionStatus currentStatus = promotionException.getPromotionStatus();
        // When there is no status, the statuses and changes gathered in this method are used
        // instead.
        if (currentStatus == null) {
          promotionStatus = new PromotionStatus<TransformerStatus>(false, transformerStatuses, changes);
        } else {
          if (currentStatus.getChangedAssetsNames() != null) {
            changes.addAll(currentStatus.getChangedAssetsNames());
          }
          promotionStatus = new PromotionStatus<TransformerStatus>(currentStatus.getGeneralStatus(), currentStatus.getInternalStatuses(),
              changes);
        }
        throw new PromotionException(e.getMessage(), e, promotionStatus);
      }

      // Any other exception, such as an IOException while copying, reports failure together with
      // the transformer statuses collected so far.
      promotionStatus = new PromotionStatus<TransformerStatus>(false, transformerStatuses, changes);
      throw new PromotionException("Unable to promote assets: " + assets, e, promotionStatus);
    }
  }

  /**
   * Casts the registry to ACDLRegistry, so any other Registry implementation causes a
   * ClassCastException; that registry resolves the namespaced name.
   */
  public AcdlCompositeAsset getCompositeAssetFromAssetName(Registry<AcdlCompositeAsset> registry, String assetNameWithNs) throws Exception {
    ACDLRegistry acdlRegistry = (ACDLRegistry) registry;
    return acdlRegistry.getCompositeAssetFromAssetName(assetNameWithNs);
  }

  /**
   * Takes the source lock and then the destination lock; on success both are held and must be
   * released with unlockSourceAndDestination.
   */
  private void lockSourceAndDestination() throws PromotionException {
    // Make sure there is no active write lock on source and destination else
    // fail by throwing exception.
    LOG.debug("Trying to acquire repository locks during promotion.");
    // If this throws, no lock is held yet and the exception propagates unchanged.
    RepositoryLockableUtil.lockRepository(sourceRepository);
    LOG.debug("Acquired lock on source repository at {}", sourceRepository.getLocalStore());

    try {
      RepositoryLockableUtil.lockRepository(destinationRepository);
    } catch (RepositoryException e) {
      // The destination could not be locked, so release the source lock before rethrowing.
      RepositoryLockableUtil.unlockRepository(sourceRepository);
      LOG.debug("Released lock on source repository at {}", sourceRepository.getLocalStore());
      // The original exception is rethrown so the caller sees why the destination lock failed.
      throw e;
    }

    LOG.debug("Acquired lock on destination repository at {}", destinationRepository.getLocalStore());
  }

  /**
   * Releases the locks in the order they were taken: the source first, then the destination.
   */
  private void unlockSourceAndDestination() {
    LOG.debug("Trying to release lock on source repository at {}", sourceRepository.getLocalStore());
    RepositoryLockableUtil.unlockRepository(sourceRepository);
    LOG.debug("Released lock on source repository at {}", sourceRepository.getLocalStore());

    LOG.debug("Trying to release lock on destination repository at {}", destinationRepository.getLocalStore());
    RepositoryLockableUtil.unlockRepository(destinationRepository);
    LOG.debug("Released lock on destination repository at {}", destinationRepository.getLocalStore());
  }

  /**
   * Copies one asset's ACDL file and binary file from the source registry to the same relative
   * paths under destinationRegistryLocalPath, replacing any existing files.
   */
  private void copyAssetFilesToDestination(AcdlCompositeAsset asset, Path destinationRegistryLocalPath) throws IOException, PromotionException {
    // Asset ACDL file.
    Path relativeAssetPath = AcdlAssetPromotionUtil.getAcdlLocationRelativeToRegistryRoot(source, asset);
    // Example: a relative path x/y.acdl resolved against /dst gives /dst/x/y.acdl.
    Path destinationAsset = destinationRegistryLocalPath.resolve(relativeAssetPath);
    File destinationParentDir = destinationAsset.getParent().toFile();

    // Only the parent directory of the ACDL file is created here; if mkdirs fails, the promotion
    // stops with a failed status.
    if (!destinationParentDir.exists()) {
      if (!destinationParentDir.mkdirs()) {
        PromotionStatus status = new PromotionStatus(false);
        throw new PromotionException(String.format("Cannot create directory structure in the destination registry: %s for asset %s",
            destination.getRegistryFolder(), destinationAsset), status);

      }
    }

    // Binary asset file.
    Path relativeBinaryPath = AcdlAssetPromotionUtil.getBinaryLocationRelativeToRegistryRoot(source, asset);
    Path destinationBinaryAsset = destinationRegistryLocalPath.resolve(relativeBinaryPath);

    // The ACDL file is copied before the binary; if the binary copy throws, the copied ACDL file
    // stays until the catch in promoteAssets calls cleanupDestination.
    Files.copy(AcdlAssetPromotionUtil.getAcdlLocation(source, asset), destinationAsset, StandardCopyOption.REPLACE_EXISTING);
    Files.copy(AcdlAssetPromotionUtil.getBinaryLocation(source, asset), destinationBinaryAsset, StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Returns a reference to the destination repository's current state for a later cleanup; on
   * IOException it logs a localized warning and returns null rather than stopping the promotion.
   */
  private String backupDestination() {
    String backupDestination;
    try {
      backupDestination = AcdlAssetPromotionUtil.getCurrentRepoStateReference(destinationRepository);
    } catch (IOException e) {
      backupDestination = null;
      LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), Messages.WARNING_UNABLE_TO_BACKUP_DESTINATION_REPO), e);
    }
    return backupDestination;
  }

  /**
   * Passes resetRef to cleanRepoState and then initialises the registry state again; if
   * cleanRepoState throws, initRegistryState is skipped, and both kinds of error are only logged
   * at debug level, so the exception that started the cleanup is the one that gets rethrown.
   */
  private void cleanupDestination(String resetRef) {
    try {
      AcdlAssetPromotionUtil.cleanRepoState(destinationRepository, resetRef);
      AcdlAssetPromotionUtil.initRegistryState(destination);
    } catch (GitAPIException e) {
      LOG.debug("Couldn't revert local changes to inconsistent repository " + destinationRepository.getLocalStore(), e);
    } catch (RegistryException e) {
      LOG.debug("Couldn't initiate destination registry state " + destinationRepository.getLocalStore(), e);
    }
  }

  /**
   * Runs every transformer against the destination in ascending rank order, keeps the non-null
   * statuses, and makes one commit if any status reports true.
   */
  private List<TransformerStatus> executeTransformers(List<AcdlCompositeAsset> assets, List<String> assetNames, String solutionId)
      throws PromotionException {
    // Sort by rank
    transformers.sort((t1, t2) -> t1.getTransformerRank().compareTo(t2.getTransformerRank()));
    List<TransformerStatus> statuses = new ArrayList<>();
    boolean acdlsTransformed = false;
    try {
      for (Transformer<AcdlCompositeAsset> transformer : transformers) {
        // A null status is skipped: it is neither recorded nor counted as a transformation.
        TransformerStatus transformerStatus = transformer.transform(destination, assets);
        if (transformerStatus != null) {
          statuses.add(transformerStatus);
          // A single true status is enough to trigger the one commit after the loop, which covers
          // the output of every transformer.
          if (transformerStatus.getStatus()) {
            acdlsTransformed = true;
          }
        }
      }

      if (acdlsTransformed) {
        // Executing a git add && commit as changes were made by the transformers.
        String transformationCommit = "[transformation] Transforming assets and asset metadata \n" + assetNames;
        // Example with solutionId S1 and names [a, b]: "[S1][transformation] Transforming assets
        // and asset metadata \n[a, b]".
        if (solutionId != null && !solutionId.isEmpty()) {
          LOG.info("There is a defined solution ID which will be added to the transformation commit message: {}", solutionId);
          transformationCommit = "[" + solutionId + "]" + transformationCommit;
        }
        AcdlAssetPromotionUtil.addAndCommitIfNeeded(destinationRepository, transformationCommit);
      }

      return statuses;
    } catch (TransformerException | GitAPIException e) {

      String message = "";
      if (e instanceof TransformerException) {
        message = "Cannot promote assets " + assetNames + " The transformer execution has resulted in an error";
        // The status that a failing transformer produced before throwing is kept, so the thrown
        // status reports its partial work.
        TransformerStatus statusBeforeException = ((TransformerException) e).getTransformerStatus();
        if (statusBeforeException != null) {
          statuses.add(statusBeforeException);
        }
        LOG.info("Aborting promotion due to a transformer issue on destination: {}", destinationRepository.getLocalStore());
      } else if (e instanceof GitAPIException) {
        // Git failures here are reported as a failure to save the promoted assets.
        message = "Cannot save promoted assets " + assetNames;
      }

      // changes is rebuilt from the transformer statuses alone; the names from the promotion
      // commit are merged back by the catch in promoteAssets.
      Set<String> changes = new HashSet<String>();
      statuses.forEach(status -> {
        if (status != null && status.getTransformedAssetsNames() != null) {
          changes.addAll(status.getTransformedAssetsNames());
        }
      });
      PromotionStatus<TransformerStatus> promotionStatus = new PromotionStatus<>(false, statuses, changes);
      throw new PromotionException(message, e, promotionStatus);
    }
  }

  /**
   * Copies every asset, makes one commit for all of them, then calls addSolutionTagIfNeeded with
   * the solution ID; it returns the committed paths as converted by assetsPathsToString.
   */
  private Set<String> executePromotion(List<AcdlCompositeAsset> assets, String solutionId, String commitMessage) throws Exception {
    List<String> assetNames = new ArrayList<>();
    // Copy all required assets, acdl and binaries to destination and save
    // it.
    Path destinationRegistryNamespaceLocalPath = destination.getNamespaceRootPath();
    for (AcdlCompositeAsset asset : assets) {
      // Copies the ACDL file and binary of the source asset
      copyAssetFilesToDestination(asset, destinationRegistryNamespaceLocalPath);
      assetNames.add(asset.getName());
    }

    // Example: commitMessage "Fix", solutionId "S1" and names [a, b] give "[S1]Fix\n\n[promotion]
    // Promoting assets \n[a, b]"; a null or empty commitMessage or solutionId is left out.
    String fullCommitMessage = "[promotion] Promoting assets \n" + assetNames;
    if (commitMessage != null && !commitMessage.isEmpty()) {
      LOG.info("There is a user defined commit message which will be used for promotion: {}", commitMessage);
      fullCommitMessage = commitMessage + "\n\n" + fullCommitMessage;
    }

    // The solution ID is added last, so when present it is at the very start of the message.
    if (solutionId != null && !solutionId.isEmpty()) {
      LOG.info("There is a defined solution ID which will be added to the promotion commit message: {}", solutionId);
      fullCommitMessage = "[" + solutionId + "]" + fullCommitMessage;
    }

    Set<String> changes = AcdlAssetPromotionUtil.addAndCommitIfNeeded(destinationRepository, fullCommitMessage);
    AcdlAssetPromotionUtil.addSolutionTagIfNeeded(destinationRepository, solutionId);
    return AcdlAssetPromotionUtil.assetsPathsToString(changes);
  }

  /**
   * Keeps the first occurrence of each equal asset in the original order, so [A, B, A] becomes [A,
   * B]; a null list throws NullPointerException.
   */
  public static List<AcdlCompositeAsset> distinctAssets(List<AcdlCompositeAsset> assets) {
    return assets.stream().distinct().collect(Collectors.toList());
  }

}
