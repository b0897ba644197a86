/*
 * Runs as an OSGi factory component that manages ACDL composite assets, one ACDLNamespace per
 * namespace folder, and searches them through a Lucene index. activate reads the folders and
 * repositories from the component config and calls init, then records or clears a component error
 * for the service pid, and deactivate cleans up the indexes. The consistency checks hold the
 * repository lock while they collect every indexed dependsOn value and check which of those names
 * exist as indexed asset names. getCompositeAssetFromAssetName resolves an asset name through the
 * index to the location stored in the document id field and loads that file.
 */
package com.zallador.platform.registry.acdl;

import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.registry.MissingAssetException;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.acdl.search.ACDLAssetParser;
import com.zallador.platform.registry.acdl.search.AcdlAssetSearcher;
import com.zallador.platform.registry.spi.AbstractNamespace;
import com.zallador.platform.registry.spi.AbstractRegistry;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.parser.AssetParser;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.repository.search.parser.SearchConstants;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(name = "com.webmethods.deployer.common.acdl.AcdlCompositeAsset", factory = "registry.component",
		service = Registry.class)
public class ACDLRegistry extends AbstractRegistry<AcdlCompositeAsset> {

	/**
	 * Created on the first call to getAssetParser and reused after that.
	 */
	private ACDLAssetParser acdlAssetParser;

	/**
	 * Injected by OSGi into the inherited field that registerError and unregisterError use during
	 * activation.
	 */
	@Reference
	public void setComponentErrorsRegistry(ComponentErrorsRegistry componentErrorsRegistry) {
		this.componentErrorsRegistry = componentErrorsRegistry;
	}

	public Registry.Type getType() {
		return Registry.Type.ACDL;
	}

	public AssetParser getAssetParser() {
		if (acdlAssetParser == null) {
			acdlAssetParser = new ACDLAssetParser();
		}
		return acdlAssetParser;
	}

	public Iterable<Path> getIndexableContent() throws IOException {
		List<Path> assetPaths = new ArrayList<>();

		// Collects every .acdl file across all namespace folders; a folder that cannot be listed
		// fails the whole call with its IOException.
		try (DirectoryStream<Path> namespaces = listNamespaceFolders(Optional.empty())) {
			namespaces.forEach(namespacePath -> {
				try (DirectoryStream<Path> acdls = Files.newDirectoryStream(namespacePath, "*.acdl")) {
					acdls.forEach(assetPaths::add);
				} catch (IOException e) {
					// The forEach lambda cannot throw a checked exception, so the IOException is
					// wrapped here and unwrapped below.
					throw new UncheckedIOException(e);
				}
			});
		} catch (UncheckedIOException e) {
			// Callers get the original IOException back, not the unchecked wrapper.
			throw e.getCause();
		}
		return assetPaths;
	}

	@Override
	public String resolveAssetName(AcdlCompositeAsset asset) {
		return asset.getName();
	}

	/**
	 * A name with the fixed namespace URL prefix loses it, so the prefix followed by "Finance"
	 * gives "Finance"; any other name is returned unchanged.
	 */
	protected String normalizeNamespaceName(String s) {
		// Strip out the URL prefix
		if (s.startsWith("http://namespaces.zallador.com/webMethods/")) {
			return s.substring("http://namespaces.zallador.com/webMethods/".length());
		}
		return s;
	}

	protected AbstractNamespace<AcdlCompositeAsset> createNamespace(String name, Path path,
	                                                                Repository repository,
	                                                                BinaryRepository binaryRepository) {
		// The namespace is named after the last element of its folder path, e.g. a folder ending
		// in "Orders" gives "Orders", and the name argument is not used.
		return new ACDLNamespace(path.getFileName().toString(), path, repository, binaryRepository);
	}

	/**
	 * The deleteContents flag is passed on to removeAllAssets unchanged.
	 */
	protected void destroyNamespace(Namespace<AcdlCompositeAsset> target, boolean deleteContents) throws IOException {
		((AbstractNamespace) target).removeAllAssets(deleteContents);
	}

	// Component lifecycle methods
	@Activate
	public void activate(Map<String, Object> config) throws RegistryException, IOException, AssetParserException {


		String servicePid = (String) config.get("service.pid");
		String rootFolder = (String) config.get("registry.root");
		String namespaceFolder = (String) config.get("registry.namespaces.root");
		Repository repo =
				(Repository) config.get(ServiceInstanceFactory.toInstanceKey("repository"));
		BinaryRepository binaryRepo =
				(BinaryRepository) config.get(ServiceInstanceFactory.toInstanceKey("binary.repository"));
		// Indexes are built at activation unless the repository is a git repository set for lazy
		// initialization.
		boolean initIndexes = true;

		// If we have a git repo...
		if (repo instanceof GitRepository) {
			GitRepository gitRepository = (GitRepository) repo;
			// We don't initialize the indexes if lazy initialization is true.
			// Otherwise we do initialize them.
			initIndexes = !gitRepository.isLazyInitialization();
		}


		try {
			// A successful init clears any error recorded earlier for this pid; on failure the
			// error is recorded under the pid and rethrown, so activation fails.
			init(rootFolder, namespaceFolder, repo, binaryRepo, initIndexes);
			unregisterError(servicePid);
		} catch (RegistryException | IOException | AssetParserException e) {
			registerError(servicePid, e);
			throw e;
		}
	}


	@Deactivate
	public void deactivate() throws IOException {
		// Only the indexes are cleaned up here; nothing else is released.
		cleanUpIndexes();
	}

	public boolean isConsistent() throws IOException, RegistryException, AssetParserException,
			AssetSearchException {

		// Same check with no assets excluded.
		return isConsistent(Collections.emptyList());
	}

	public boolean isConsistent(final List<String> excludedAssets)
			throws IOException, RegistryException, AssetParserException, AssetSearchException {
		// The lock is held for the whole check and released in the finally block, also when a
		// search throws.
		RepositoryLockableUtil.lockRepository(getRepository());
		try {
			// A registry with no .acdl file in any namespace folder counts as consistent without
			// any search.
			if (isEmpty()) {
				return true;
			}

			AcdlAssetSearcher assetDependenciesSearcher = (AcdlAssetSearcher) getAssetSearcher();

			List<String> expectedDependencies =
					findAllDependencyDeclarations(assetDependenciesSearcher, excludedAssets);

			// Once exclusions are removed, a registry that declares no dependencies is consistent.
			if (expectedDependencies.isEmpty()) {
				return true;
			}

			Set<String> existingDependencies = new HashSet<>();

			// The names are split into sublists of at most LUCENE_QUERY_MAX_CLAUSES_COUNT; with a
			// limit of 1024, 2500 names give offsets 0, 1024 and 2048 and sublists of 1024, 1024
			// and 452.
			for (int offset = 0; offset < expectedDependencies.size(); offset += SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT) {
				List<String> subList = expectedDependencies.subList(offset,
						Math.min(offset + SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT, expectedDependencies.size()));
				// Each batch becomes an OR of exact phrase clauses, e.g. (name:"a") OR (name:"b").
				String dependentAssetsQuery = subList.stream()
				                                     .map(dependency -> String.format("(%s:\"%s\")",
						                                     "name",
						                                     dependency))
				                                     .collect(Collectors.joining(" OR "));
				// Distinct names are counted: a composite and its asset of the same name, or one
				// asset in two composites, give several documents of one name.
				assetDependenciesSearcher.search(dependentAssetsQuery, -1, true).forEach(
						hit -> existingDependencies.add(hit.getAssetAttribute("name").toLowerCase()));
			}

			// Consistent when the distinct names found reach the number of distinct declared
			// dependencies.
			return expectedDependencies.size() <= existingDependencies.size();
		} finally {
			RepositoryLockableUtil.unlockRepository(getRepository());
		}
	}

	public List<String> evaluateConsistency()
			throws IOException, RegistryException, AssetParserException, AssetSearchException {

		return evaluateConsistency(Collections.emptyList());
	}

	public List<String> evaluateConsistency(final List<String> excludedAssets)
			throws IOException, RegistryException, AssetParserException, AssetSearchException {
		// Unlike isConsistent, there is no shortcut for an empty registry; every declared
		// dependency is collected under the lock, and the lock is released in finally.
		RepositoryLockableUtil.lockRepository(getRepository());
		try {
			AcdlAssetSearcher assetDependenciesSearcher = (AcdlAssetSearcher) getAssetSearcher();

			List<String> expectedDependencies =
					findAllDependencyDeclarations(assetDependenciesSearcher, excludedAssets);

			// Every indexed name; duplicates do no harm because the list is only used for removal.
			List<String> allAssets = findAllAssets(assetDependenciesSearcher);

			// Removes each declared dependency equal to an indexed name, so the returned list
			// holds the declared dependencies that no indexed asset provides.
			expectedDependencies.removeAll(allAssets);

			return expectedDependencies;
		} finally {
			RepositoryLockableUtil.unlockRepository(getRepository());
		}
	}

	/**
	 * The searcher runs over the inherited asset index.
	 */
	protected AssetSearcher<AcdlCompositeAsset> createAssetSearcher() throws IOException {
		return new AcdlAssetSearcher(this, assetIndex);
	}

	/**
	 * Returns the names of assets whose dependsOn matches any of the given names, batched as in
	 * isConsistent; the results are not deduplicated, so an asset that matches in two batches is
	 * listed twice.
	 */
	protected List<String> findRequiringDependencies(List<String> missingDeps)
			throws IOException, RegistryException, AssetParserException, AssetSearchException {
		AcdlAssetSearcher assetSearcher = (AcdlAssetSearcher) getAssetSearcher();
		List<SearchResult<AcdlCompositeAsset>> searchResults = new ArrayList<>();
		// search in batches of at most 1024 dependencies per query
		for (int offset = 0; offset < missingDeps.size(); offset += SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT) {
			List<String> subList =
					missingDeps.subList(offset, Math.min(offset + SearchConstants.LUCENE_QUERY_MAX_CLAUSES_COUNT, missingDeps.size()));
			String query = subList.stream().map(dependency -> String.format("(%s:\"%s\")",
					"dependsOn", dependency))
					.collect(Collectors.joining(" OR "));
			searchResults.addAll(assetSearcher.search(query, -1, true));
		}
		return searchResults.stream().map(result -> result
				.getAssetAttribute("name")).collect(Collectors.toList());
	}



	/**
	 * Throws MissingAssetException when the index has no document of that name, or one with no id
	 * field; a new manager parses the file at the location found.
	 */
	public AcdlCompositeAsset getCompositeAssetFromAssetName(String assetNameWithNs) throws Exception {

		String compositeAssetLocation = getCompositeAssetLocationFromAsset(assetNameWithNs);

		AcdlManager acdlManager = new AcdlManager();
		return acdlManager.loadFromFile(compositeAssetLocation);
	}


	/**
	 * Lists every .acdl file but only checks whether at least one exists.
	 */
	private boolean isEmpty() throws IOException {
		return !getIndexableContent().iterator().hasNext();
	}

	private List<String> findAllDependencyDeclarations(AcdlAssetSearcher assetDependenciesSearcher,
			List<String> excludedAssets)
			throws AssetSearchException, AssetParserException, IOException,
			RegistryException {
		// Matches every document that has at least one dependsOn field.
		String findDependenciesQuery = "dependsOn:*";
		final int limit = -1;
		List<SearchResult<AcdlCompositeAsset>> foundDocuments =
				assetDependenciesSearcher.search(findDependenciesQuery, limit, true);
		if (foundDocuments.isEmpty()) {
			return new ArrayList<>();
		}
		List<String> finalExpectedDependencies = new ArrayList<>();
		// A document can carry several dependsOn fields, and all of them are collected; A
		// depending on x and y plus B depending on y gives x, y, y, and distinct() turns that into
		// x, y.
		foundDocuments.forEach(doc -> {
			for (IndexableField indexableField : doc.getDocument()
			                                        .getFields("dependsOn")) {
				finalExpectedDependencies.add(indexableField.stringValue());
			}
		});
		List<String> expectedDependencies = finalExpectedDependencies.stream().distinct()
		                                                             .collect(Collectors
				                                             .toList());
		// removeAll drops every occurrence of an excluded name, so excluding y from x, y leaves x.
		expectedDependencies.removeAll(excludedAssets);
		return expectedDependencies;
	}

	private List<String> findAllAssets(AcdlAssetSearcher assetDependenciesSearcher)
			throws AssetSearchException, AssetParserException, IOException,
			RegistryException {
		// Matches every document with a name field and keeps every name value, duplicates
		// included.
		String findAllQuery = "name:*";
		final int limit = -1;
		List<SearchResult<AcdlCompositeAsset>> foundDocuments =
				assetDependenciesSearcher.search(findAllQuery, limit, true);
		if (foundDocuments.isEmpty()) {
			return new ArrayList<>();
		}
		List<String> allAssets = new ArrayList<>();
		foundDocuments.forEach(doc -> {
			for (IndexableField indexableField : doc.getDocument()
			                                        .getFields("name")) {
				allAssets.add(indexableField.stringValue());
			}
		});

		return allAssets;
	}


	private String getCompositeAssetLocationFromAsset(String assetNameWithNs)
			throws IOException, RegistryException, AssetParserException, AssetSearchException {

		AcdlAssetSearcher assetDependenciesSearcher = (AcdlAssetSearcher) getAssetSearcher();

			// Only the first hit is used.
			final int limit = 1;
			List<SearchResult<AcdlCompositeAsset>> searchResults = assetDependenciesSearcher
					.search("name",
							assetNameWithNs, limit, true);
			if (searchResults.isEmpty()) {
				throw new MissingAssetException(String
						.format("Asset with name '%s' could not be found in the registry",
								assetNameWithNs));
			}
			SearchResult<AcdlCompositeAsset> searchResult = searchResults.get(0);
			Document foundDocument = searchResult.getDocument();
			// The id field holds the file location that the caller loads; a hit without an id is
			// reported as missing, just like no hit at all.
			IndexableField assetLocationField = foundDocument.getField("id");
			if (assetLocationField == null) {
				throw new MissingAssetException(String
						.format("Asset with name '%s' could not be found in the registry",
								assetNameWithNs));
			}

				return assetLocationField.stringValue();


		}


	}
