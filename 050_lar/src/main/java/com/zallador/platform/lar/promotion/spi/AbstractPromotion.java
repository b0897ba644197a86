package com.zallador.platform.lar.promotion.spi;

import com.zallador.platform.lar.promotion.Promotion;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.promotion.PromotionStatus;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.NamespaceNotFoundException;
import com.zallador.platform.registry.Registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This abstract class contains common logic for the evaluation and execution of repository promotions.
 */
public abstract class AbstractPromotion<T> implements Promotion<T> {
	protected Registry<T> source;
	protected Registry<T> destination;

	/**
	 * Both registries are checked once here, so the other methods use source and destination
	 * without null checks.
	 */
	protected AbstractPromotion(Registry<T> sourceRegistry, Registry<T> destinationRegistry) {
		if (sourceRegistry == null || destinationRegistry == null) {
			throw new IllegalArgumentException("Neither source nor destination registry can be null");
		}
		this.source = sourceRegistry;
		this.destination = destinationRegistry;
	}

	/**
	 * See {@link Promotion#evaluatePromotion(List)}
	 * 
	 */
	@Override
	public List<String> evaluatePromotion(List<T> assets) throws PromotionException {
		return evaluatePromotion(assets, Collections.<String> emptyList());
	}

	/**
	 * See {@link Promotion#evaluatePromotion(List, List)}
	 * 
	 */
	@Override
	public List<String> evaluatePromotion(List<T> assets, List<String> excludedAssets) throws PromotionException {

		// Evaluating nothing gives an empty mutable list rather than an error, unlike promote,
		// which throws for the same input.
		if (assets == null || assets.isEmpty()) {
			return new ArrayList<String>();
		}

		// A null exclusion list counts as no exclusions, so the removeAll below never receives
		// null.
		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}

		// Duplicates are dropped here, which depends on T having proper equals and hashCode.
		Set<T> assetsSet = new HashSet<T>(assets);

		// Exclusions only filter the reported result; excluded assets are still followed while
		// dependencies are collected.
		try {
			Set<String> missingDependenciesSet = findMissingDependencies(assetsSet);
			// This changes the set returned by findMissingAssets in place, so that set must be
			// mutable.
			missingDependenciesSet.removeAll(excludedAssets);
			return new ArrayList<String>(missingDependenciesSet);
		} catch (Exception e) {
			PromotionStatus status = new PromotionStatus(false);
			throw new PromotionException("Promotion cannot be evaluated", e, status);
		}
	}

	/**
	 * See {@link Promotion#evaluatePromotionAll()}
	 * 
	 */
	@Override
	public List<String> evaluatePromotionAll() throws PromotionException {
		return evaluatePromotionAll(Collections.<String> emptyList());
	}

	/**
	 * See {@link Promotion#evaluatePromotionAll(List)}
	 * 
	 */
	@Override
	public List<String> evaluatePromotionAll(List<String> excludedAssets) throws PromotionException {
		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}

		try {
			List<T> allAssets = getAllAssets(this.source);
			// Errors from evaluation are wrapped inside evaluatePromotion; only the IOException
			// from listing assets is handled here.
			return evaluatePromotion(allAssets, excludedAssets);
		} catch (IOException ioe) {
			PromotionStatus status = new PromotionStatus(false);
			throw new PromotionException("Unable to obtain all repository assets", ioe, status);
		}
	}

	/**
	 * See {@link Promotion#promote(List, List, String, String)}
	 * 
	 */
	@Override
	public PromotionStatus promote(List<T> assets, List<String> excludedAssets,
			String solutionId, String commitMessage) throws PromotionException {

		if (assets == null || assets.isEmpty()) {
			PromotionStatus status = new PromotionStatus(false);
			throw new PromotionException("The provided list of assets should not be null or empty", status);
		}

		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}

		List<T> actualAssets = null;
		try {
			// Promotion works on the assets as they are found in the source registry, not on the
			// caller's objects.
			actualAssets = reloadAssetsFromRepository(this.source, assets);
		} catch (IOException ioe) {
			PromotionStatus status = new PromotionStatus(false);
			throw new PromotionException("Unable to obtain the assets for promotion from the repository", ioe, status);
		}

		return promoteAssets(actualAssets, excludedAssets, solutionId, commitMessage);
	}

	/**
	 * See {@link Promotion#promoteAll(List, String, String)}
	 * 
	 */
	@Override
	public PromotionStatus promoteAll(List<String> excludedAssets,
			String solutionId, String commitMessage) throws PromotionException {
		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}

		List<T> allAssets = null;
		try {
			// Unlike promote, an empty source is not rejected; an empty list goes on to
			// promoteAssets.
			allAssets = getAllAssets(source);
		} catch (IOException ioe) {
			PromotionStatus status = new PromotionStatus(false);
			throw new PromotionException("Unable to obtain all repository assets", ioe, status);
		}

		return promoteAssets(allAssets, excludedAssets, solutionId, commitMessage);
	}

	/**
	 * See {@link Promotion#getSourceRegistry()}
	 * 
	 */
	@Override
	public Registry<T> getSourceRegistry() {
		return this.source;
	}

	/**
	 * See {@link Promotion#getDestinationRegistry()}
	 * 
	 */
	@Override
	public Registry<T> getDestinationRegistry() {
		return this.destination;
	}

	/**
	 * Using the recursive dependency mechanism specific to the underlying repository implementation, finds the missing
	 * dependencies of the input assets.
	 * 
	 * @param assets
	 *            the assets
	 * @return the {@code Set} of missing dependencies
	 * @throws PromotionException
	 */
	protected Set<String> findMissingDependencies(Set<T> assets) throws PromotionException {
		Set<String> assetsInString = assetsToString(assets);
		// collectDependencies returns the inputs as well, so they are removed before the missing
		// check. Example: input {A}, collected {A, B, C}, checked {B, C}.
		Set<String> allDependencies = collectDependencies(assetsInString);
		// remove the initial set of assets from allDependencies
		allDependencies.removeAll(assetsInString);
		return findMissingAssets(allDependencies);
	}

	/**
	 * Promotes the assets.
	 * 
	 * @param assets
	 *            the assets to be promoted
	 * @param excludedAssets
	 *            the list of assets that should be excluded from the consistency check.
	 * @param solutionId
	 *            the solution id
	 * @param commitMessage
	 *            the commit message
	 * @return the {@link PromotionStatus}
	 * @throws PromotionException
	 */
	protected abstract PromotionStatus promoteAssets(List<T> assets, List<String> excludedAssets, String solutionId,
			String commitMessage) throws PromotionException;

	/**
	 * Returns a {@code Set} with a given set of assets as URIs.
	 * 
	 * @param assets
	 *            the {@code Set} of input assets
	 * @return the {@code Set} with the URIs
	 * @throws PromotionException
	 */
	protected abstract Set<String> assetsToString(Set<T> assets) throws PromotionException;

	/**
	 * Using the recursive dependency mechanism specific to the underlying repository implementation, collects all
	 * assets dependencies(including the given set of assets).
	 * 
	 * @param assetNames
	 *            the initial set of assets
	 * @return the {@code Set} of all dependencies
	 * @throws PromotionException
	 */
	protected abstract Set<String> collectDependencies(Set<String> assetNames) throws PromotionException;

	/**
	 * Finds the missing dependencies of a provided list of assets.
	 * 
	 * @param dependencies
	 *            the set of dependencies
	 * @return the set of missing dependencies
	 * @throws PromotionException
	 */
	protected abstract Set<String> findMissingAssets(Set<String> dependencies) throws PromotionException;

	/**
	 * Identifies the provided assets of this {@code Promotion} from the provided source registry.
	 * 
	 * @param sourceRegistry
	 *            the source registry
	 * @param assets
	 *            the assets to be promoted from the source
	 * @return the list of actually existing assets identified in the source registry
	 * @throws NamespaceNotFoundException
	 * @throws IOException
	 */
	protected abstract List<T> reloadAssetsFromRepository(Registry<T> sourceRegistry, List<T> assets)
			throws NamespaceNotFoundException, IOException;

	/**
	 * Namespaces are read in registry order and their assets are joined without removing
	 * duplicates.
	 */
	private List<T> getAllAssets(Registry<T> registry) throws IOException {

		List<T> allAssets = new ArrayList<T>();
		for (Namespace<T> namespace : registry.getNamespaces()) {
			allAssets.addAll(Arrays.asList(namespace.listAssets()));
		}
		return allAssets;
	}
}
