package com.zallador.platform.registry.spi;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.repository.lock.RepositoryInternal;
import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.registry.AssetRemovalException;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.NamespaceNotFoundException;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.spi.search.AbstractAssetSearcher;
import com.zallador.platform.registry.spi.search.AssetIndexImpl;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryFilter;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.index.AssetIndex;
import com.zallador.platform.repository.search.parser.AssetParser;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.repository.util.RepositoryUtils;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * An abstract class implementing the Registry interface. It manages the configuration and file hierarchy of the registry.
 * @param <T>
 *            class representing the type of assets managed by this registry
 */
public abstract class AbstractRegistry<T> implements Registry<T> {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractRegistry.class);

	/**
	 * Default name of root folder
	 */
	public static final String DEFAULT_ROOT = "lar_root";

	/**
	 * Default node namespace root
	 */
	public static final String DEFAULT_NAMESPACE_ROOT = "lar_namespaces";

	/**
	 * Separator used between the parts of the index folder names.
	 */
	private static final String INDEX_NAME_SEPARATOR = "_";

	/**
	 * Prefix of the asset index folder name, joined to the repository root and registry folder
	 * names with INDEX_NAME_SEPARATOR.
	 */
	private static final String INDEX_LOCATION_NAME = "indexOf";

	/**
	 * Prefix of the dependencies index folder name, built the same way as INDEX_LOCATION_NAME.
	 */
	private static final String DEPENDENCIES_INDEX_LOCATION_NAME = "depIndexOf";

	/**
	 * The repository this registry is built over.
	 */
	private Repository repository;

	/**
	 * The binary repository this registry is built over.
	 */
	private BinaryRepository binaryRepository;

	/**
	 * Root folder of the registry. This should be a sub-folder of file repository root folder.
	 */
	private Path registryFolder;

	/**
	 * The namespaces root folder.
	 */
	private Path namespaceFolder;

	/** The index where registry data is stored. */
	protected AssetIndex assetIndex;

	/** The asset searcher for this registry. */
	private AssetSearcher<T> assetSearcher;
	
	/**
	 * Component errors registry.
	 */
	protected ComponentErrorsRegistry componentErrorsRegistry;

	/**
	 * Initializes the registry. Should be called by subclasses exactly once.
	 * 
	 * @param rootFolder root folder of the registry, created below the repository root if missing
	 * @param namespaceFolder the namespace root folder.
	 * @param repository the repository to use
	 * @param binaryRepository the binary repository to use
	 * @param initIndexes indicate if the indexes must be created or not.
	 * @throws RegistryException if something goes wrong when accessing the root folder
	 * @throws IOException if accessing the repository fails
	 * @throws AssetParserException if parsing an asset file for the repository fails
	 */
	protected void init(String rootFolder, String namespaceFolder, Repository repository,
			BinaryRepository binaryRepository, boolean initIndexes) throws RegistryException, IOException,
			AssetParserException {
		Objects.requireNonNull(repository, "Repository is missing");
		this.repository = repository;
		this.binaryRepository = binaryRepository;

		// The repository's local store is the base for the registry folder. A null root folder
		// name falls back to DEFAULT_ROOT.
		Path repositoryRoot = Paths.get(repository.getLocalStore());
		if (rootFolder == null) {
			LOG.debug("Root folder not set. Using default {}", DEFAULT_ROOT);
			rootFolder = DEFAULT_ROOT;
		}
		this.registryFolder = createSubfolder(repositoryRoot, rootFolder);

		// Required because createSubfolder returns an existing path without checking its type, for
		// example a regular file named lar_root.
		if (!Files.isDirectory(this.registryFolder)) {
			throw new RegistryException("Invalid configuration for registryRootFolder: " + rootFolder
					+ " is not a directory");
		}

		if (namespaceFolder == null) {
			LOG.debug("Namespace folder not set. Using default {}", DEFAULT_NAMESPACE_ROOT);
			namespaceFolder = DEFAULT_NAMESPACE_ROOT;
		}
		// The namespace root sits inside the registry folder. A null name falls back to
		// DEFAULT_NAMESPACE_ROOT.
		this.namespaceFolder = createSubfolder(this.registryFolder, namespaceFolder);

		if (!Files.isDirectory(this.namespaceFolder)) {
			throw new RegistryException("Invalid configuration for namespaceRootFolder: " + namespaceFolder
					+ " is not a directory");
		}

		// With false, index creation is deferred until the first call to getAssetSearcher.
		initIndexes(initIndexes);
	}

	/**
	 * Initialize the indexes.
	 * @param initIndexes determine if the indexes must be created or not.
	 * @throws IOException if an I/O error occurs.
	 * @throws RegistryException
	 * @throws AssetParserException
	 */
	private void initIndexes(boolean initIndexes) throws IOException, RegistryException, AssetParserException {
		// Is mandatory to initialize the assetSearcher to create the repository indexes
		if (initIndexes) {
			// The return value is discarded; the call is made only to create the index folders and
			// the searcher.
			getAssetSearcher();
		}
	}

	public void clean() throws IOException {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			// Every entry under the namespace root is deleted, including plain files that are not
			// namespaces. The indexes are deleted afterwards, and both steps run under the
			// repository lock.
			try (Stream<Path> namespacesList = Files.list(namespaceFolder)) {
				List<Path> localFiles = namespacesList.collect(Collectors.toList());
				for (Path localFile : localFiles) {
					RepositoryUtils.deletePath(localFile);
				}
				cleanUpIndexes();
			}
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	/**
	 * Deletes the registry indexes and searchers.
	 * 
	 * @throws IOException
	 */
	protected void cleanUpIndexes() throws IOException {
		// The index writer is destroyed before the searcher is closed, and the repository state
		// file is deleted last. Each step is skipped when its object is null, so clean works even
		// if indexes were never created.
		if (assetIndex != null) {
			assetIndex.destroyWriter();
		} else {
			LOG.debug("An attempt to clear the null writer index was made.");
		}
		if (assetSearcher != null) {
			assetSearcher.close();
		} else {
			LOG.debug("An attempt to clear the null asset searcher was made.");
		}
		if (assetIndex != null) {
			// deleteIfExists makes a missing state file a no-op, so cleaning twice does not fail.
			Files.deleteIfExists(assetIndex.getRepoStateFile().toPath());
		}
		assetIndex = null;
		assetSearcher = null;

	}

	@Override
	public Path getRegistryFolder() {
		return registryFolder;
	}

	/**
	 * Creates a subfolder of a root folder. The method will create one if the folder doesn't exist already.
	 * 
	 * @param root the parent folder
	 * @param name the subfolder name
	 * @return the path of the subfolder
	 * @throws RegistryException if the supplied name is not a proper sub-folder of the root folder
	 */
	public static Path createSubfolder(Path root, String name) throws RegistryException {
		Path subFolder = root.resolve(name).normalize();
		// The name is resolved and normalized before the check, so names such as "../other" or an
		// absolute path outside root are rejected. Path.startsWith compares whole name elements,
		// so a sibling like "rootX" does not count as a child of "root".
		if (!subFolder.startsWith(root)) {
			String errorMessage = "The specified subfolder %s is not a child of the root folder %s";
			LOG.debug(String.format(errorMessage, name, root));
			// The full path goes only to the debug log. The exception message names just the root
			// folder's last element.
			throw new RegistryException(String.format(errorMessage, name, root.getFileName()));
		}
		// An existing entry is returned as is, even if it is a regular file. Callers such as init
		// must check Files.isDirectory themselves.
		if (!Files.exists(subFolder)) {
			try {
				subFolder = Files.createDirectories(subFolder);
			} catch (IOException e) {
				String errorMessage = "Failed to create registry directory: ";
				LOG.debug(errorMessage + subFolder);
				throw new RegistryException(errorMessage + subFolder.getFileName(), e);
			}
		}
		return subFolder;
	}

	public List<Namespace<T>> getNamespaces() throws IOException {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			List<Namespace<T>> allNamespaces = new ArrayList<>();
			// The stream is closed before return. Each listed folder's own file name becomes the
			// namespace name.
			try (DirectoryStream<Path> folders = getDirectoryStreamUsingOptionalFilter()) {
				for (Path path : folders) {
					String name = path.getFileName().toString();
					allNamespaces.add(createNamespace(name, path, this.repository, this.binaryRepository));
				}
			}
			return allNamespaces;
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	private DirectoryStream<Path> getDirectoryStreamUsingOptionalFilter() throws IOException {
		DirectoryStream<Path> folders = null;
		// A RepositoryFilter supplies its own filter, which replaces the default directories-only
		// filter rather than adding to it.
		if (repository instanceof RepositoryFilter) {
			RepositoryFilter repositoryFilter = (RepositoryFilter) repository;
			folders = listNamespaceFolders(Optional.of(repositoryFilter.getValidFoldersFilter()));
		} else {
			folders = listNamespaceFolders(Optional.empty());
		}
		return folders;
	}

	@Override
	public AbstractNamespace<T> getNamespace(String name) {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			// The name is normalized before it is resolved, so lookup and creation use the same
			// folder name for a given input.
			name = normalizeNamespaceName(name);
			Path namespaceFolder = getNamespaceFolder(name);
			// Returns null, not an exception, when the folder is missing; getExistingNamespace
			// turns that null into NamespaceNotFoundException.
			return Files.exists(namespaceFolder) ? createNamespace(name, namespaceFolder, this.repository,
					this.binaryRepository) : null;
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	public Namespace<T> createNamespace(String name) throws IOException {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			name = normalizeNamespaceName(name);
			Path namespaceFolder = createNamespaceFolder(name);
			return createNamespace(name, namespaceFolder, this.repository, this.binaryRepository);
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	public void removeNamespace(String name, boolean force) throws IOException {
		// An unknown namespace is silently ignored. The lock taken by getNamespace is released
		// before destroyNamespace runs.
		Namespace<T> target = getNamespace(name);
		if (target != null) {
			destroyNamespace(target, force);
		}
	}

	/**
	 * Adds the given asset in the target namespace and synchronizes that change in the needed classes.
	 * 
	 * @param targetNamespace name of the target namespace
	 * @param asset the asset representing metadata
	 * @throws IOException if accessing the repository fails
	 */
	public void addAsset(String targetNamespace, T asset) throws IOException {
		LOG.debug("Adding asset {} to namespace {}", asset, targetNamespace);
		// createNamespace makes the namespace folder if it is missing, so adding an asset to an
		// unknown namespace creates that namespace.
		createNamespace(targetNamespace).addAsset(asset);
	}

	public T getAsset(String name, String targetNamespace) throws IOException, NamespaceNotFoundException {
		LOG.debug("Getting asset with name {} from namespace {}", name, targetNamespace);
		return getExistingNamespace(targetNamespace).getAsset(name);
	}

	public T[] getAssets(String targetNamespace) throws IOException, NamespaceNotFoundException {
		LOG.debug("Getting all assets from namespace {}", targetNamespace);
		return getExistingNamespace(targetNamespace).listAssets();
	}

	public void removeAsset(String name, String targetNamespace) throws IOException, NamespaceNotFoundException {
		LOG.debug("Removing asset with name {} from namespace {}", name, targetNamespace);
		getExistingNamespace(targetNamespace).removeAsset(name);
	}

	public void removeAssets(Map<String, List<String>> assetsMap) throws IOException,
			NamespaceNotFoundException {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			for (Map.Entry<String, List<String>> entry : assetsMap.entrySet()) {
				String targetNamespace = entry.getKey();
				List<String> assetNames = entry.getValue();
				// The repository lock is taken again inside getNamespace while this method already
				// holds it.
				AbstractNamespace<T> namespace = getExistingNamespace(targetNamespace);

				// remove the assets
				LOG.debug("Trying to remove the given assets '{}' from namespace '{}'", assetNames, targetNamespace);
				// Unlike removeAssetsSafely, this runs no consistency check and no revert. A
				// missing namespace throws before syncBack is reached.
				for (String name : assetNames) {
					LOG.debug("Trying to remove asset with name '{}' from namespace '{}'", name, namespace.name());
					namespace.removeAssetLocal(name);
				}
			}
			// Sync back happens only after every entry has been removed locally.
			syncBack();
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	/**
	 * Removes an asset from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be
	 * removed explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param name        the name of the asset to be removed
	 * @param targetNamespace the name of the namespace to remove the asset
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetSafely(String name, String targetNamespace) throws AssetRemovalException {
		removeAssetSafely(name, targetNamespace, Collections.<String> emptyList(), null, null);
	}

	/**
	 * Removes an asset from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be
	 * removed explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param name        the name of the asset to be removed
	 * @param targetNamespace the name of the namespace to remove the asset
	 * @param solutionId  the id of the solution associated with this change
	 * @param commitMessage  the message associated with this change
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetSafely(String name, String targetNamespace, String solutionId, String commitMessage)
			throws AssetRemovalException {
		removeAssetSafely(name, targetNamespace, Collections.<String> emptyList(), solutionId, commitMessage);
	}

	/**
	 * Removes an asset from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be
	 * removed explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param name        the name of the asset to be removed
	 * @param targetNamespace the name of the namespace to remove the asset
	 * @param excludeFromConsistencyCheck the dependencies that are excluded from the removal consistency check i.e.
	 *                    they don't need to be present in order for the asset to be removed or preserved if the removal
	 *                    is a success.
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetSafely(String name, String targetNamespace, List<String> excludeFromConsistencyCheck)
			throws AssetRemovalException {
		removeAssetSafely(name, targetNamespace, excludeFromConsistencyCheck, null, null);
	}

	/**
	 * Removes an asset from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be
	 * removed explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param name        the name of the asset to be removed
	 * @param targetNamespace the name of the namespace to remove the asset
	 * @param excludeFromConsistencyCheck the dependencies that are excluded from the removal consistency check i.e.
	 *                    they don't need to be present in order for the asset to be removed or preserved if the removal
	 *                    is a success.
	 * @param solutionId  the id of the solution associated with this change
	 * @param commitMessage  the message associated with this change
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetSafely(String name, String targetNamespace, List<String> excludeFromConsistencyCheck,
			String solutionId, String commitMessage) throws AssetRemovalException {
		// A null exclusion list is treated the same as an empty one.
		if (excludeFromConsistencyCheck == null) {
			excludeFromConsistencyCheck = Collections.<String> emptyList();
		}
		RepositoryLockableUtil.lockRepository(repository);
		try {
			AbstractNamespace<T> namespace = getExistingNamespace(targetNamespace);
			// The order matters: remove locally, refresh the dependencies index, then check
			// consistency against it. Nothing is synced back unless the check finds no missing
			// dependencies.
			removeAssetFromNamespace(name, namespace);
			forceDependenciesIndexUpdate();
			List<String> missingDeps = evaluateConsistency(excludeFromConsistencyCheck);
			if (!missingDeps.isEmpty()) {
				List<String> requiringDependencies = findRequiringDependencies(missingDeps);
				throw new AssetRemovalException(String.format(
						"Asset with name '%s' with exclusions '%s' cannot be removed from namespace '%s' "
								+ "due to inconsistency after removal. The missing dependencies after the removal are: "
								+ "'%s'", name, excludeFromConsistencyCheck, targetNamespace, missingDeps),
						missingDeps, requiringDependencies);
			}
			syncBack(solutionId, commitMessage);
		} catch (Exception e) {
			// On any failure, local changes are reverted first. The dependencies index is then
			// rebuilt so that it matches the reverted files again.
			cleanRepoState();
			try {
				forceDependenciesIndexUpdate();
			} catch (IOException | RegistryException | AssetSearchException | AssetParserException ex) {
				// A failed rebuild is only logged, so the exception thrown to the caller is always
				// the original one.
				LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), Messages.WARNING_FAILED_TO_UPDATE),
						ex);
			}
			// rethrow if its internal exception or wrap it in a new one
			if (e instanceof AssetRemovalException) {
				throw (AssetRemovalException) e;
			} else {
				throw new AssetRemovalException(e.getMessage(), e);
			}
		} finally { 
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	public void removeAssetsSafely(Map<String, List<String>> assetsMap) throws AssetRemovalException {
		removeAssetsSafely(assetsMap, Collections.<String> emptyList(), null, null);
	}

	public void removeAssetsSafely(Map<String, List<String>> assetsMap, String solutionId, String commitMessage)
			throws AssetRemovalException {
		removeAssetsSafely(assetsMap, Collections.<String> emptyList(), solutionId, commitMessage);
	}

	/**
	 * Removes multiple assets from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be removed
	 * explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param assetsMap       The map with asset entries to be removed. The map key is the namespace and the map value is
	 *                    the list of asset names to be removed.
	 * @param excludeFromConsistencyCheck the dependencies that are excluded from the removal consistency check i.e.
	 *                    they don't need to be present in order for the asset to be removed or preserved if the removal
	 *                    is a success.
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetsSafely(Map<String, List<String>> assetsMap,
			List<String> excludeFromConsistencyCheck) throws AssetRemovalException {
		removeAssetsSafely(assetsMap, excludeFromConsistencyCheck, null, null);
	}

	/**
	 * Removes multiple assets from the registry safely - if the consistency in the dependencies is preserved.
	 * <p>
	 * The method removes the set of specified assets from the specified namespace if the dependencies of the other assets
	 * are kept intact and there are no missing dependencies caused by the removal. If the excludedRemovedDependencies is
	 * not empty, those dependencies are excluded from the consistency checks. This is useful if they are going to be removed
	 * explicitly later.
	 * <p>
	 * For example, if we have assets "Root" and "Dependency" and "Root" has a dependency "Dependency" then the method
	 * can be used to remove both or just "Dependency" will fail to remove "Dependency" but for "Root" it depends on the
	 * passed in + excludedRemovedDependencies: if not excluded it will fail otherwise it will work.
	 * <p>
	 * 
	 * @param assetsMap       the map of assets to be removed. The key is the namespace and the value is the list of asset names to be removed from that namespace.
	 * @param excludeFromConsistencyCheck the dependencies that are excluded from the removal consistency check i.e.
	 *                    they don't need to be present in order for the asset to be removed or preserved if the removal
	 *                    is a success.
	 * @param solutionId  the id of the solution associated with this change
	 * @param commitMessage  the message associated with this change
	 * @throws AssetRemovalException if the asset cannot be removed for any reason
	 */
	public void removeAssetsSafely(Map<String, List<String>> assetsMap, List<String> excludeFromConsistencyCheck,
			String solutionId, String commitMessage) throws AssetRemovalException {
		if (excludeFromConsistencyCheck == null) {
			excludeFromConsistencyCheck = Collections.<String> emptyList();
		}
		RepositoryLockableUtil.lockRepository(repository);
		try {
			for (Map.Entry<String, List<String>> entry : assetsMap.entrySet()) {
				String targetNamespace = entry.getKey();
				List<String> assetNames = entry.getValue();
				// A missing namespace throws NamespaceNotFoundException here. It is caught below,
				// triggers the revert, and is rethrown wrapped in AssetRemovalException.
				AbstractNamespace<T> namespace = getExistingNamespace(targetNamespace);

				// remove the assets
				LOG.debug("Trying to safely remove the given assets '{}' from namespace '{}'", assetNames,
						targetNamespace);
				for (String name : assetNames) {
					removeAssetFromNamespace(name, namespace);
				}
			}
			// All removals across every namespace happen first, and the consistency check runs
			// once on the combined result. Any failure reverts the whole batch, not just one
			// namespace.
			forceDependenciesIndexUpdate();
			List<String> missingDeps = evaluateConsistency(excludeFromConsistencyCheck);
			if (!missingDeps.isEmpty()) {
				throw new AssetRemovalException(String.format("Safe removal for the asset map '%s' with exclusions '%s' "
						+ "is not possible due to inconsistency after removal. The missing dependencies after"
						+ " the removal are: '%s'", assetsMap, excludeFromConsistencyCheck, missingDeps),
						missingDeps, findRequiringDependencies(missingDeps));
			}
			syncBack(solutionId, commitMessage);
		} catch (Exception e) {
			cleanRepoState();
			try {
				forceDependenciesIndexUpdate();
			} catch (IOException | RegistryException | AssetSearchException | AssetParserException ex) {
				LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), Messages.WARNING_FAILED_TO_UPDATE),
						ex);
			}
			// rethrow if its internal exception or wrap it in a new one
			if (e instanceof AssetRemovalException) {
				throw (AssetRemovalException) e;
			} else {
				throw new AssetRemovalException(e.getMessage(), e);
			}
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	private void removeAssetFromNamespace(String name, AbstractNamespace<T> namespace) throws RegistryException,
			IOException, AssetParserException, AssetSearchException {
		LOG.debug("Trying to remove asset with name '{}' from namespace '{}'", name, namespace.name());
		// Only IOException is wrapped with the asset and namespace names; other exceptions reach
		// the caller unchanged.
		try {
			namespace.removeAssetLocal(name);
		} catch (IOException ex) {
			throw new AssetRemovalException(String.format("Failed to remove asset with name %s from namespace %s.",
					name, namespace.name()), ex);
		}
	}

	/**
	 * Gets the content of the binary of an asset.
	 * 
	 * @param name the name of the asset to lookup
	 * @param targetNamespace the name of the namespace where the asset is looked up
	 * @return the Stream for the binary content
	 * @throws IOException if accessing the repository fails
	 * @throws NamespaceNotFoundException if the namespace doesn't exist
	 */
	public InputStream getAssetBinary(String name, String targetNamespace) throws IOException,
			NamespaceNotFoundException {
		// Missing namespaces throw NamespaceNotFoundException before the namespace is asked for
		// the binary.
		return getExistingNamespace(targetNamespace).getAssetBinary(name);
	}

	/**
	 * Gets the whole asset as an input stream.
	 * 
	 * @param name the name of the asset to lookup
	 * @param targetNamespace the name of the namespace where the asset is looked up
	 * @return the Stream for the asset content
	 * @throws IOException if accessing the repository fails
	 * @throws NamespaceNotFoundException if the namespace doesn't exist
	 */
	public InputStream getAssetAsStream(String name, String targetNamespace) throws IOException,
			NamespaceNotFoundException {
		// The caller owns the returned stream and must close it. A missing asset file fails with
		// FileNotFoundException, which is an IOException.
		return new FileInputStream(getExistingNamespace(targetNamespace).resolvePath(name).toFile());
	}

	/**
	 * Returns the asset searcher used for searching assets on the current repository, creating it and the
	 * indexes if needed.
	 * 
	 * @return the asset searcher
	 * @throws IOException if reading or writing to file system fails
	 * @throws RegistryException if the registry is not properly initialized
	 * @throws AssetParserException if there is a problem with the asset parser
	 */
	public synchronized AssetSearcher<T> getAssetSearcher() throws IOException, RegistryException,
			AssetParserException {
		// Synchronized so that concurrent callers build at most one index. Once set, the index is
		// reused until cleanUpIndexes resets it.
		if (assetIndex == null) {
			Path repositoryRootLocation = Paths.get(repository.getLocalStore());
			final Path repositoryParentLocation = repositoryRootLocation.getParent();
			final String repositoryRootFileName = repositoryRootLocation.getFileName().toString();
			final String registryRootFileName = this.registryFolder.getFileName().toString();

			// Index folders are created next to the repository root, not inside it. For example,
			// local store /data/repo with registry folder lar_root gives
			// /data/indexOf_repo_lar_root and /data/depIndexOf_repo_lar_root.
			final Path indexLocation = createSubfolder(repositoryParentLocation, INDEX_LOCATION_NAME
					+ INDEX_NAME_SEPARATOR + repositoryRootFileName + INDEX_NAME_SEPARATOR + registryRootFileName);

			final Path dependenciesIndexLocation = createSubfolder(repositoryParentLocation, 
					DEPENDENCIES_INDEX_LOCATION_NAME + INDEX_NAME_SEPARATOR + repositoryRootFileName + INDEX_NAME_SEPARATOR + registryRootFileName);
			this.assetIndex = new AssetIndexImpl(indexLocation, dependenciesIndexLocation, getAssetParser(), this);
		}
		// A new searcher is built whenever the field is null, whether or not the index was just
		// created.
		if (!isAssetSearcherCreated()) {
			this.assetSearcher = createAssetSearcher();
		}
		return this.assetSearcher;
	}

	/**
	 * Creates an asset searcher
	 * 
	 * @return an asset searcher
	 * @throws IOException if reading or writing to file system fails
	 */
	protected abstract AssetSearcher<T> createAssetSearcher() throws IOException;

	/**
	 * Normalizes the namespace to a format in which is stored in the repository
	 * 
	 * @param name original name of the namespace
	 * @return normalized namespace name
	 */
	protected abstract String normalizeNamespaceName(String name);

	/**
	 * Creates a new instance of a namespace
	 * 
	 * @param name name of the namespace
	 * @param namespaceFolder the local folder where the namespace is stored in the local file repository
	 * @param repository the repository used
	 * @param binaryRepository the binary repository used
	 * @return the namespace instance
	 */
	protected abstract AbstractNamespace<T> createNamespace(String name, Path namespaceFolder, Repository repository,
			BinaryRepository binaryRepository);

	/**
	 * Removes a namespace from the registry.
	 * 
	 * @param target the namespace to remove
	 * @param force the force flag passed to the namespace removal
	 * @throws IOException in case of problems in accessing the local repository while removing the namespace
	 */
	protected abstract void destroyNamespace(Namespace<T> target, boolean force) throws IOException;
	
	/**
	 * For a list of provided missing dependencies - finds what assets depend on them.
	 * The missing dependencies are original names as written in the asset files
	 * e.g com.sag.emp:store:document etc
	 * @param missingDependencies the missing dependencies to investigate the dependants for.
	 * @return list of all asset names that depend on the missing dependencies passed in
	 * @throws IOException
	 * @throws RegistryException
	 * @throws AssetParserException
	 * @throws AssetSearchException
	 */
	protected abstract List<String> findRequiringDependencies(List<String> missingDependencies) 
			throws IOException, RegistryException, AssetParserException, AssetSearchException;
	
	/**
	 * Creates a new namespace folder under the namespace root folder with the name of the 'name' parameter
	 * 
	 * @param name name of the new namespace
	 * @return the path of the namespace folder created
	 * @throws IOException in case of problems in accessing the local repository
	 */
	private Path createNamespaceFolder(String name) throws IOException {
		// The name is resolved under the namespace root without the child check used by
		// createSubfolder. An existing folder is reused.
		Path newNamespacefolder = namespaceFolder.resolve(name);
		if (!Files.exists(newNamespacefolder)) {
			Files.createDirectories(newNamespacefolder);
		}
		return newNamespacefolder;
	}

	/**
	 * List the namespace folders of the repository, filtering the non namespaces folders if required by configuration.
	 * 
	 * @param filter the optional filter to use to filter the namespace folders
	 * @throws IOException if listing the namespace folders fails
	 */
	protected DirectoryStream<Path> listNamespaceFolders(Optional<DirectoryStream.Filter<Path>> filter)
			throws IOException {
		try {
			// With no filter given, only directories under the namespace root are listed; plain
			// files are skipped.
			return Files.newDirectoryStream(namespaceFolder, filter
					.orElse((DirectoryStream.Filter<Path>) path -> Files.isDirectory(path)));
		} catch (NotDirectoryException e) {
			throw new IOException("No namespace directories found in namespace folder " + namespaceFolder, e);
		}
	}

	/**
	 * Gets the folder of the namespace. The folder may not actually exist. Subclasses are responsible for creating them
	 * if needed
	 * 
	 * @param name namespace name
	 * @return the folder
	 */
	private Path getNamespaceFolder(String name) {
		return this.namespaceFolder.resolve(name);
	}

	/**
	 * Returns the existing namespace with the specified name, or throws a NamespaceNotFoundException if there's no such namespace.
	 * @param name the name of the namespace to return
	 * @return the existing namespace.
	 */
	private AbstractNamespace<T> getExistingNamespace(String name) throws NamespaceNotFoundException {
		AbstractNamespace<T> namespace = getNamespace(name);

		if (namespace == null) {
			// The message uses the name as passed in, before normalization.
			throw new NamespaceNotFoundException(String.format("Namespace with name %s doesn't exist", name));
		} else {
			return namespace;
		}
	}

	/**
	 * Returns the asset parser for the given type of assets
	 * 
	 * @return assets parser object
	 */
	public abstract AssetParser getAssetParser();

	@Override
	public Repository getRepository() {
		return repository;
	}

	@Override
	public String toString() {
		// The output spans several lines: the inherited identity string, then the repository and
		// the binary repository, each on its own line.
		StringBuilder toString = new StringBuilder(super.toString());
		toString.append("\n").append("repository:").append(this.repository);
		toString.append("\n").append("binary repository:").append(this.binaryRepository);
		return toString.toString();
	}

	/**
	 * Does this registry contain an asset searcher computed at the moment
	 * 
	 * @return true if an asset searcher exists; false otherwise
	 */
	public boolean isAssetSearcherCreated() {
		// The searcher is only checked for null; cleanUpIndexes resets it to null after closing
		// it.
		return this.assetSearcher != null;
	}

	public Path getNamespaceRootPath() {
		return this.namespaceFolder;
	}

	/**
	 * Lists the existing namespace names.
	 * 
	 * @return the list of namespace names.
	 * @throws IOException
	 */
	public List<String> getNamespaceNames() throws IOException {
		RepositoryLockableUtil.lockRepository(repository);
		try {
			List<String> allNamespaceNames = new ArrayList<>();
			try (DirectoryStream<Path> folders = getDirectoryStreamUsingOptionalFilter()) {
				for (Path path : folders) {
					String name = path.getFileName().toString();
					allNamespaceNames.add(name);
				}
			}
			return allNamespaceNames;
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	/**
	 * Only RepositoryInternal can revert local changes; other repositories keep whatever was
	 * changed. A failed revert is logged at debug level and not rethrown.
	 */
	private void cleanRepoState() {
		if (this.repository instanceof RepositoryInternal) {
			try {
				((RepositoryInternal) this.repository).cleanState();
			} catch (RepositoryException e) {
				LOG.debug(
						"Couldn't revert local changes to inconsistent repository "
								+ this.repository.getLocalStore(), e);
			}
		}
	}
	
	private void syncBack() {
		syncBack(null, null);
	}

	private void syncBack(String solutionId, String commitMessage) {
		// Only RepositoryLockable receives the solution id and commit message. A plain Repository
		// syncs back without them.
		if (this.repository instanceof RepositoryLockable) {
			RepositoryLockable lockable = (RepositoryLockable) this.repository;
			lockable.syncBack(true, solutionId, commitMessage);
		} else {
			this.repository.syncBack();
		}
	}
	
	private void forceDependenciesIndexUpdate() 
			throws IOException, RegistryException, AssetSearchException, AssetParserException {
		// Read the flag before calling getAssetSearcher, because that call creates the index and
		// searcher when they are missing. Only a searcher that existed before this call gets its
		// dependencies searcher rebuilt.
		boolean isAssetSearcherCreated = isAssetSearcherCreated();
		// This cast requires createAssetSearcher to return an AbstractAssetSearcher subclass; any
		// other AssetSearcher fails here with ClassCastException.
		AbstractAssetSearcher<T> assetSearcher = (AbstractAssetSearcher<T>) getAssetSearcher();
		
		//no need to recreate the dependencies searcher if the asset searcher has not been created
		if (isAssetSearcherCreated) {
			assetSearcher.recreateDependenciesSearcher();
		}
	}
	
	/**
	 * Registers an exception with external registry where general errors can be registered.
	 * If the registry is null then the exception will not be registered.
	 * @param servicePid the service pid to register error with.
	 * @param e the exception to register.
	 */
	protected void registerError(String servicePid, Exception e) {
		// This field stays null unless a subclass sets it. In that case errors are only noted in
		// the debug log.
		if (componentErrorsRegistry != null) {
			componentErrorsRegistry.addException(servicePid, e);
		} else {
			LOG.debug("Exception will not be registered with ComponentErrorsRegistry");
		}
	}
	
	/**
	 * Unregisters errors from an external registry if existing.
	 * The external ComponentErrorsRegistry may not exist.
	 * @param servicePid the service Pid to check and unregister error for.
	 */
	protected void unregisterError(String servicePid) {
		// With no errors registry this is a no-op.
		if (componentErrorsRegistry != null) {
			componentErrorsRegistry.removeException(servicePid);
		}
	}
}
