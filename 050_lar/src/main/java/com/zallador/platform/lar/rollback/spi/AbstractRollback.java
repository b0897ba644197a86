package com.zallador.platform.lar.rollback.spi;

import com.zallador.platform.lar.rollback.Rollback;
import com.zallador.platform.lar.rollback.RollbackException;
import com.zallador.platform.registry.Registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This abstract class contains common rollback logic.
 */
public abstract class AbstractRollback<T> implements Rollback<T> {
	protected static final String ROLLBACK_EVALUATION_NOT_POSSIBLE_MESSAGE = "Rollback cannot be evaluated";

	protected Registry<T> registry;

	/**
	 * The registry is checked once here, so subclasses can use the field without a null check.
	 */
	public AbstractRollback(Registry<T> registry) {
		if (registry == null) {
			throw new IllegalArgumentException("The registry should not be null");
		}
		this.registry = registry;
	}

	/**
	 * See {@link Rollback#evaluateRollback(List)}
	 * 
	 */
	@Override
	public List<String> evaluateRollback(List<T> assets) throws RollbackException {
		// Every shorter overload passes false for deleteHistorylessAssets, so only the full
		// overload can delete assets that have no history.
		return evaluateRollback(assets, Collections.<String> emptyList(), false);
	}

	/**
	 * See {@link Rollback#evaluateRollback(List, List)}
	 * 
	 */
	@Override
	public List<String> evaluateRollback(List<T> assets, List<String> excludedAssets) throws RollbackException {
		return evaluateRollback(assets, excludedAssets, false);
	}

	/**
	 * See {@link Rollback#evaluateRollback(List, List, boolean)}
	 * 
	 */
	@Override
	public List<String> evaluateRollback(List<T> assets, List<String> excludedAssetsFromConsistencyCheck, boolean deleteHistorylessAssets)
			throws RollbackException {

		// Evaluating nothing gives an empty mutable list, while rollback throws for the same
		// input.
		if (assets == null || assets.isEmpty()) {
			return new ArrayList<String>();
		}

		// A null exclusion list is replaced by an empty one, so the abstract evaluation never
		// receives null.
		if (excludedAssetsFromConsistencyCheck == null) {
			excludedAssetsFromConsistencyCheck = Collections.emptyList();
		}

		// Unlike promotion evaluation, the assets are passed on in the caller's order with any
		// duplicates kept.
		return evaluateRollbackAssets(assets, excludedAssetsFromConsistencyCheck, deleteHistorylessAssets);
	}

	/**
	 * See {@link Rollback#evaluateRemoveLastChanges()}
	 * 
	 */
	@Override
	public List<String> evaluateRemoveLastChanges() throws RollbackException {
		return evaluateRemoveLastChanges(Collections.<String> emptyList());
	}

	/**
	 * See {@link Rollback#evaluateRemoveLastChanges(List)}
	 * 
	 */
	@Override
	public List<String> evaluateRemoveLastChanges(List<String> excludedAssets) throws RollbackException {
		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}
		return evaluateRollbackToPreviousState(excludedAssets);
	}

	/**
	 * See {@link Rollback#rollback(List)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets) throws RollbackException {
		// The shorter rollback overloads pass null for solutionId and commitMessage, so
		// rollbackAssets must accept both as null.
		rollback(assets, Collections.<String> emptyList(), null, null, false);
	}

	/**
	 * See {@link Rollback#rollback(List, List)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets, List<String> excludedAssets) throws RollbackException {
		rollback(assets, excludedAssets, null, null, false);
	}

	/**
	 * See {@link Rollback#rollback(List, String)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets, String solutionId) throws RollbackException {
		rollback(assets, Collections.<String> emptyList(), solutionId, null, false);
	}

	/**
	 * See {@link Rollback#rollback(List, List, String)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets, List<String> excludedAssets, String solutionId) throws RollbackException {
		rollback(assets, excludedAssets, solutionId, null, false);
	}

	/**
	 * See {@link Rollback#rollback(List, List, String, String)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets, List<String> excludedAssets, String solutionId, String commitMessage) throws RollbackException {
		rollback(assets, excludedAssets, solutionId, commitMessage, false);
	}

	/**
	 * See {@link Rollback#rollback(List, List, String, String, boolean)}
	 * 
	 */
	@Override
	public void rollback(List<T> assets, List<String> excludedAssetsFromConsistencyCheck, String solutionId, String commitMessage, boolean deleteHistorylessAssets)
			throws RollbackException {
		// This throws an unchecked IllegalArgumentException, not a RollbackException, so callers
		// that only catch RollbackException will not catch it.
		if (assets == null || assets.isEmpty()) {
			throw new IllegalArgumentException("The provided list of assets should not be null or empty");
		}

		// A null exclusion list is replaced by an empty one before it reaches rollbackAssets.
		if (excludedAssetsFromConsistencyCheck == null) {
			excludedAssetsFromConsistencyCheck = Collections.emptyList();
		}

		rollbackAssets(assets, excludedAssetsFromConsistencyCheck, solutionId, commitMessage, deleteHistorylessAssets);
	}

	/**
	 * See {@link Rollback#removeLastChanges()}
	 * 
	 */
	@Override
	public void removeLastChanges() throws RollbackException {
		// The shorter removeLastChanges overloads pass a null solutionId, so
		// rollbackToPreviousState must accept null.
		removeLastChanges(Collections.<String> emptyList(), null);
	}

	/**
	 * See {@link Rollback#removeLastChanges(List)}
	 * 
	 */
	@Override
	public void removeLastChanges(List<String> excludedAssets) throws RollbackException {
		removeLastChanges(excludedAssets, null);
	}

	/**
	 * See {@link Rollback#removeLastChanges(String)}
	 * 
	 */
	@Override
	public void removeLastChanges(String solutionId) throws RollbackException {
		removeLastChanges(Collections.<String> emptyList(), solutionId);
	}

	/**
	 * See {@link Rollback#removeLastChanges(List, String)}
	 * 
	 */
	@Override
	public void removeLastChanges(List<String> excludedAssets, String solutionId) throws RollbackException {
		// No list of assets is involved here; the work is left to rollbackToPreviousState, with
		// only the exclusions set to empty if null.
		if (excludedAssets == null) {
			excludedAssets = Collections.emptyList();
		}
		rollbackToPreviousState(excludedAssets, solutionId);
	}

	/**
	 * See {@link Rollback#getRegistry()}
	 * 
	 */
	@Override
	public Registry<T> getRegistry() {
		return this.registry;
	}

	/**
	 * Rolls-back the provided list of assets
	 * 
	 * @param assets
	 *            list of assets
	 * @param excludedAssetsFromConsistencyCheck
	 *            list of assets excluded from the consistency check
	 * @param solutionId
	 *            the solution id
	 * @param commitMessage
	 *            a commit message
	 * @param deleteHistorylessAssets
	 *            true to delete assets that do not have a version history, false otherwise
	 * @throws RollbackException
	 */
	protected abstract void rollbackAssets(List<T> assets, List<String> excludedAssetsFromConsistencyCheck, String solutionId, String commitMessage, boolean deleteHistorylessAssets)
			throws RollbackException;

	/**
	 * Rolls back all repository changes up to the latest version.
	 * 
	 * @param excludedAssets
	 *            the excluded assets from the consistency check
	 * @param solutionId
	 *            the solution id
	 * @throws RollbackException
	 */
	protected abstract void rollbackToPreviousState(List<String> excludedAssets, String solutionId) throws RollbackException;

	/**
	 * Evaluates the execution of the rollback for the input list of assets.
	 * 
	 * @param assets
	 *            the list of repository assets
	 * @param excludedAssetsFromConsistencyCheck
	 *            the assets that won't be checked
	 * @param deleteHistorylessAssets
	 *            true to identify assets without history for deletion, false otherwise
	 * @return the list of missing dependencies encountered during evaluation
	 * @throws RollbackException
	 */
	protected abstract List<String> evaluateRollbackAssets(List<T> assets, List<String> excludedAssetsFromConsistencyCheck,
			boolean deleteHistorylessAssets) throws RollbackException;

	/**
	 * Evaluates the execution of the rollback to the latest version.
	 * 
	 * @param excludedAssets
	 *            the assets that won't be checked
	 * @return the list of missing dependencies encountered during evaluation
	 * @throws RollbackException
	 */
	protected abstract List<String> evaluateRollbackToPreviousState(List<String> excludedAssets) throws RollbackException;
}
