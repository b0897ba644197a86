package com.zallador.platform.lar.promotion.util;

import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.registry.acdl.ACDLRegistryUtil;
import com.zallador.platform.registry.acdl.search.AcdlAssetSearcher;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.git.util.GitWrapper;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.ConcurrentRefUpdateException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidTagNameException;
import org.eclipse.jgit.api.errors.NoFilepatternException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.lib.Ref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods for acdl asset lar promotion.
 * 
 */
public class AcdlAssetPromotionUtil {
	private static final String QUERY_BY_NAME = "name:\"%s\"";
	private static final String ASSET_NAME_FORMAT = "%s:%s";
	private static final String ORIGIN = "origin/";
	private static final String WEB_METHODS_NAMESPACE = "http://namespaces.zallador.com/webMethods/";
	public static final String STARTING_LABEL_STRING = "[";
	public static final String ENDING_LABEL_STRING = "]";
	/**
	 * Labels take the form "[promotion]", "[rollback]" and "[transformation]".
	 */
	public static final String PROMOTION_COMMIT_LABEL = STARTING_LABEL_STRING + "promotion"
			+ ENDING_LABEL_STRING;
	public static final String ROLLBACK_COMMIT_LABEL = STARTING_LABEL_STRING + "rollback"
			+ ENDING_LABEL_STRING;
	public static final String TRANSFORMATION_COMMIT_LABEL = STARTING_LABEL_STRING
			+ "transformation" + ENDING_LABEL_STRING;

	private static final Logger LOG = LoggerFactory.getLogger(AcdlAssetPromotionUtil.class);

	/**
	 * Creates a {@link Path} representing the namespace of the registry and the name of the ACDL
	 * asset. All parameters required for the successful resolution of the path are inside the
	 * registry and the {@link AcdlCompositeAsset}
	 * 
	 * @param registry the registry whose namespaces to contain the ACDL
	 * @param acdlAsset the acdl asset to extract namespace and name from
	 * @return the path containing the namespace the ACDL is contained in as well as name of the
	 *         ACDL asset
	 * @throws IOException thrown when the path cannot be resolved
	 */
	public static <T> Path getAcdlLocation(Registry<T> registry, AcdlCompositeAsset acdlAsset)
			throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}

		// The namespace is looked up by the asset's target namespace, and the asset name is
		// resolved inside it.
		Namespace<T> assetNamespace = registry
				.getNamespace(acdlAsset.getTargetNamespace());
		return assetNamespace.resolvePath(acdlAsset.getName());
	}

	public static <T> Path getAcdlLocationRelativeToRepositoryRoot(Registry<T> registry,
			AcdlCompositeAsset acdlAsset) throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}
		Path repositoryLocalPath = Paths.get(registry.getRepository().getLocalStore());
		// Path.relativize requires both paths to be of the same kind (both absolute or both
		// relative); otherwise it throws IllegalArgumentException.
		return repositoryLocalPath.relativize(getAcdlLocation(registry, acdlAsset));

	}
	
	public static <T> Path getAcdlLocationRelativeToRegistryRoot(Registry<T> registry,
			AcdlCompositeAsset acdlAsset) throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}
		Path registryNamespaceLocalPath = registry.getNamespaceRootPath();
		return registryNamespaceLocalPath.relativize(getAcdlLocation(registry, acdlAsset));

	}

	/**
	 * Creates a {@link Path} representing the namespace of the registry and the name of the binary
	 * asset. All parameters required for the successful resolution of the path are inside the
	 * registry and the {@link AcdlCompositeAsset}
	 * 
	 * @param registry the registry whose namespaces to contain the ACDL
	 * @param acdlAsset the acdl asset to extract namespace and name from
	 * @return the path containing the namespace the ACDL is contained in as well as name of the
	 *         binary asset
	 * @throws IOException thrown when the path cannot be resolved
	 */
	public static <T> Path getBinaryLocation(Registry<T> registry, AcdlCompositeAsset acdlAsset)
			throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}
		// The namespace is not used here; the first binary asset under the registry folder that
		// matches the asset name is taken.
		return ACDLRegistryUtil
				.getFirstBinaryAsset(registry.getRegistryFolder().toUri(), acdlAsset.getName())
				.toPath();
	}

	public static <T> Path getBinaryLocationRelativeToRepositoryRoot(Registry<T> registry,
			AcdlCompositeAsset acdlAsset) throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}
		Path repositoryLocalPath = Paths.get(registry.getRepository().getLocalStore());
		return repositoryLocalPath.relativize(getBinaryLocation(registry, acdlAsset));
	}
	
	public static <T> Path getBinaryLocationRelativeToRegistryRoot(Registry<T> registry,
			AcdlCompositeAsset acdlAsset) throws IOException {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		if (acdlAsset == null) {
			throw new IllegalArgumentException("The ACDL asset should not be null");
		}
		Path registryNamespaceLocalPath = registry.getNamespaceRootPath();
		return registryNamespaceLocalPath.relativize(getBinaryLocation(registry, acdlAsset));

	}

	/**
	 * Returns the assets of the provided set that are not found in the registry
	 * 
	 * @param registry the registry to search for the assets
	 * @param compositeAssets the names of the assets to look up
	 * @return a set of the missing assets
	 * @throws AssetSearchException if an error occurs during the search process
	 * @throws AssetParserException if an error occurs during the parsing of assets in the registry
	 * @throws IOException if the location of the asset cannot be resolved
	 */
	public static Set<String> findMissingAssets(Registry<AcdlCompositeAsset> registry,
			Set<String> compositeAssets)
			throws AssetSearchException, AssetParserException, IOException, RegistryException {
		// An asset counts as missing when a search by its exact name returns no result. An empty
		// input set gives an empty result.
		Set<String> missingAssets = new HashSet<>();
		for (String compositeAsset : compositeAssets) {
			AcdlAssetSearcher assetSearcher = (AcdlAssetSearcher) registry.getAssetSearcher();
			List<SearchResult<AcdlCompositeAsset>> searchResults = assetSearcher.search(
					QUERY_BY_NAME, -1, true, compositeAsset);
			if (searchResults.isEmpty()) {
				missingAssets.add(compositeAsset);
			}
		}
		return missingAssets;
	}

	/**
	 * Collects all dependencies of the asset to be promoted. This method will recursively add all
	 * dependencies of the asset to be promoted. This way if that asset is a composite asset
	 * which itself has dependencies as well as each one of these dependencies has their own
	 * dependencies these will all be added to final set of dependencies.
	 * 
	 * The method also accepts a cache of already traversed assets. This may often be useful so if
	 * the same asset is traversed more than once it will be skipped
	 * 
	 * @param registry the registry to search for the dependencies
	 * @param compositeAsset the asset for which to collect the dependencies
	 * @param dependenciesCollector receives the transitive dependencies
	 * @param ownDependenciesCollector receives the direct dependencies of the composite asset
	 * @param traversedAssetsCache the names of the assets already traversed
	 * @throws AssetParserException if the asset cannot be parsed or the search is otherwise
	 *             unsuccessful
	 * @throws IOException if the information for the asset can't be read
	 * @throws RegistryException if the registry is invalid
	 */
	public static void collectDependencies(Registry<AcdlCompositeAsset> registry,
			String compositeAsset, Set<String> dependenciesCollector,
			Set<String> ownDependenciesCollector, Set<String> traversedAssetsCache)
			throws IOException, RegistryException, AssetParserException, AssetSearchException {
		AcdlAssetSearcher searcher = (AcdlAssetSearcher) registry.getAssetSearcher();
		collectDependencies(searcher, compositeAsset, dependenciesCollector, ownDependenciesCollector, true,
				traversedAssetsCache);
	}

	/**
	 * Walks dependsOn links depth-first. Dependencies of the top-level composite go to
	 * ownDependenciesCollector and all deeper ones go to dependenciesCollector, so one name can
	 * land in both sets. The shared cache ends cycles and repeated subtrees; if the starting name
	 * is already cached, nothing is collected at all.
	 */
	private static void collectDependencies(AcdlAssetSearcher searcher, String assetName,
			Set<String> dependenciesCollector, Set<String> ownDependenciesCollector,
			boolean isCompositeAsset, Set<String> traversedAssetsCache)
			throws AssetParserException, AssetSearchException {
		// Marking the name before searching keeps a cycle such as A -> B -> A from recursing back
		// into A.
		if (traversedAssetsCache.contains(assetName)) {
			return;
		} else {
			traversedAssetsCache.add(assetName);
		}
		List<SearchResult<AcdlCompositeAsset>> searchResults = searcher.search(QUERY_BY_NAME, -1,
				true, assetName);
		// Several results can share a name; the dependencies of every match are merged.
		for (SearchResult<AcdlCompositeAsset> searchResult : searchResults) {
			List<String> searchResultDependsOns = searchResult
					.getAssetAttributeValues("dependsOn");
			for (String searchResultDependsOn : searchResultDependsOns) {
				// A name is added to a collector each time it is seen, even when it was already
				// traversed; only the recursion is skipped.
				if (isCompositeAsset) {
					ownDependenciesCollector.add(searchResultDependsOn);
				} else {
					dependenciesCollector.add(searchResultDependsOn);
				}
				if (traversedAssetsCache.contains(searchResultDependsOn)) {
					continue;
				}
				// Everything below the first level counts as a transitive dependency, so the
				// recursion passes false.
				collectDependencies(searcher, searchResultDependsOn, dependenciesCollector,
						ownDependenciesCollector, false, traversedAssetsCache);
			}
		}
	}

	public static String getCurrentRepoStateReference(GitRepository repository)
			throws IOException {
		Ref currentHeadStateRef = repository.getGitWrapper().getRepository().exactRef("HEAD");
		// Returns the SHA-1 name of the commit HEAD points to.
		String ref = currentHeadStateRef.getObjectId().getName();
		LOG.debug("Current state of repo {}: {}", repository.getName(), ref);
		return ref;
	}

	public static void cleanRepoState(GitRepository repository) throws GitAPIException {
		if (repository.getRemoteStore() != null) {
			// With a remote store the reset target is the remote-tracking branch, e.g.
			// "origin/main"; without one, null is passed.
			cleanRepoState(repository, ORIGIN + repository.getBranch());
		} else {
			cleanRepoState(repository, null);
		}
	}
	
	public static void cleanRepoState(GitRepository repository, String resetRef) throws GitAPIException, CheckoutConflictException {
		repository.cleanState(resetRef);
	}
	
	public static void initRegistryState(Registry registry) throws RegistryException {
		Repository repository = registry.getRepository();
		Path repositoryRoot = Paths.get(repository.getLocalStore());
		// Only the last name component of the registry folder is reused under the repository root.
		// The parent must be created first, because the namespace root folder is created inside
		// it.
		Path registryFolder = ACDLRegistry.createSubfolder(repositoryRoot, registry.getRegistryFolder().getFileName().toString());
		ACDLRegistry.createSubfolder(registryFolder, registry.getNamespaceRootPath().getFileName().toString());
	}

	public static Set<String> assetsToString(Collection<AcdlCompositeAsset> assets) {
		if (assets == null) {
			throw new IllegalArgumentException("The assets set should not be null");
		}
		Set<String> assetsInString = new HashSet<>();
		for (AcdlCompositeAsset asset : assets) {
			assetsInString.add(assetToString(asset));
		}
		return assetsInString;
	}

	private static String assetToString(AcdlCompositeAsset compositeAsset) {
		if (compositeAsset == null) {
			throw new IllegalArgumentException("The composite asset should not be null");
		}
		String assetName = compositeAsset.getName();
		String strippedTargetNs = compositeAsset
				.getTargetNamespace().replaceFirst(WEB_METHODS_NAMESPACE, "");
		return String.format(ASSET_NAME_FORMAT, strippedTargetNs, assetName);
	}

	/**
	 * Converts the asset paths to a "readable" format Example input/output: input:
	 * /foo/bar/baz/myNs/myAsset.composite output: myNs:myAsset (removes the extension and the
	 * parent directory if any)
	 * 
	 * @param assetPaths the paths to format
	 * @return a set with the formatted paths
	 */
	public static Set<String> assetsPathsToString(Set<String> assetPaths) {
		// Null entries are skipped, and entries that format to the same name collapse into one.
		Set<String> formatted = new HashSet<>();
		for (String assetPath : assetPaths) {
			if (assetPath != null) {
				Path path = Paths.get(assetPath);
				String fileName = "";
				if (path != null && path.getFileName() != null) {
					// Only the last extension is removed, so "a.b.composite" becomes "a.b". A name
					// such as ".composite" shrinks to "" and is dropped below.
					fileName = path.getFileName().toString().replaceFirst("[.][^.]+$", "");
					Path namespacePath = Paths.get(assetPath).getParent();
					String namespace = "";
					// A path with no parent gives an empty namespace, so "x.composite" becomes
					// ":x".
					if (namespacePath != null && namespacePath.getFileName() != null) {
						namespace = namespacePath.getFileName().toString();
					}
					if (fileName.length() > 0) {
						formatted.add(String.format(ASSET_NAME_FORMAT, namespace, fileName));
					}
				}
			}
		}
		return formatted;
	}

	public static Set<String> addAndCommitIfNeeded(GitRepository repository, String commitMessage)
			throws NoFilepatternException, GitAPIException {
		// The lock is held across status, add and commit and is released in finally, even when a
		// git call throws.
		RepositoryLockableUtil.lockRepository(repository);
		try {
			GitWrapper gitWrapper = repository.getGitWrapper();
			Status status = gitWrapper.status().call();
			Set<String> changedFiles = new HashSet<>();
			if (!status.isClean()) {
				// Adding "." stages new and modified files. The second add with setUpdate(true)
				// touches only tracked files, so deleted files are staged too. Without it,
				// removals would stay out of the commit.
				gitWrapper.add().addFilepattern(".").call();
				gitWrapper.add().addFilepattern(".").setUpdate(true).call();
				// Status is read again after staging so the returned set lists exactly what goes
				// into the commit.
				status = gitWrapper.status().call();
				changedFiles.addAll(status.getUncommittedChanges());
				gitWrapper.commit().setMessage(commitMessage).call();
			}
			// Empty when the working tree was already clean; no commit is made in that case.
			return changedFiles;
		} finally {
			RepositoryLockableUtil.unlockRepository(repository);
		}
	}

	public static boolean addSolutionTagIfNeeded(GitRepository repository, String solutionId)
			throws ConcurrentRefUpdateException, InvalidTagNameException, NoHeadException,
			GitAPIException {
		// A null or empty id creates no tag and returns false. Otherwise the tag is placed on the
		// current HEAD.
		if (solutionId == null || solutionId.isEmpty()) {
			return false;
		} else {
			RepositoryLockableUtil.lockRepository(repository);
			try {
				GitWrapper gitWrapper = repository.getGitWrapper();
				gitWrapper.tag().setName(solutionId).call();
				return true;
			} finally {
				RepositoryLockableUtil.unlockRepository(repository);
			}
		}
	}

}
