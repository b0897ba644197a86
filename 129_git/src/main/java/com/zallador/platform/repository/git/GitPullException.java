package com.zallador.platform.repository.git;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrown to indicate exceptions that occurred during the execution of a git pull.
 *
 */
public class GitPullException extends GitException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by file path. The int[][] values are the caller's own arrays, because the copy made in
	 * the constructor is shallow.
	 */
	private final Map<String, int[][]> mergeConflicts;
	/**
	 * Filled from the checkoutConflicts constructor argument.
	 */
	private final List<String> mergeCheckoutConflicts;
	private final List<String> rebaseConflicts;


	/**
	 * Creates a new exception with detail message.
	 *
	 * @param message         detail message
	 * @param mergeConflicts  the files with conflicts after the merge operation
	 * @param checkoutConflicts  the files with conflicts after the checkout operation
	 * @param rebaseConflicts  the files with conflicts after the rebase operation
	 */
	public GitPullException(String message,
		Map<String, int[][]> mergeConflicts, List<String> checkoutConflicts, List<String> rebaseConflicts) {
		this(message, null, mergeConflicts, checkoutConflicts, rebaseConflicts);
	}

	/**
	 * Creates a new exception with the specified cause.
	 *
	 * @param cause           the exception cause
	 * @param mergeConflicts  the files with conflicts after the merge operation
	 * @param checkoutConflicts  the files with conflicts after the checkout operation
	 * @param rebaseConflicts  the files with conflicts after the rebase operation
	 */
	public GitPullException(Throwable cause,
		Map<String, int[][]> mergeConflicts, List<String> checkoutConflicts, List<String> rebaseConflicts) {
		// A null message is passed on rather than one built from the cause.
		this(null, cause, mergeConflicts, checkoutConflicts, rebaseConflicts);
	}

	/**
	 * Creates a new exception with detail message and cause.
	 *
	 * @param message         detail message
	 * @param cause           the exception cause
	 * @param mergeConflicts  the files with conflicts after the merge operation
	 * @param checkoutConflicts  the files with conflicts after the checkout operation
	 * @param rebaseConflicts  the files with conflicts after the rebase operation
	 */
	public GitPullException(String message, Throwable cause,
		Map<String, int[][]> mergeConflicts, List<String> checkoutConflicts, List<String> rebaseConflicts) {
		super(message, cause);

		// Each collection is copied and then wrapped, so later changes by the caller are not seen
		// and the getters return read-only views. A null argument fails here with
		// NullPointerException, so pass empty collections when there are no conflicts.
		this.mergeConflicts = Collections.unmodifiableMap(new HashMap<>(mergeConflicts));
		this.mergeCheckoutConflicts = Collections.unmodifiableList(new ArrayList<>(checkoutConflicts));
		this.rebaseConflicts = Collections.unmodifiableList(new ArrayList<>(rebaseConflicts));
	}

	/**
	 * Responsible for obtaining an immutable map of the files that have merge conflicts after the merge operation.
	 *
	 * @return an immutable map of the files that have conflicts after the merge operation or an empty map if there are no files that have conflicts
	 * after the merge operation
	 */
	public Map<String, int[][]> getMergeConflicts() {
		return mergeConflicts;
	}

	/**
	 * Responsible for obtaining an immutable list of the files that have checkout conflicts after the merge operation.
	 *
	 * @return an immutable list of the files that have checkout conflicts after the merge operation or an empty list if there are no files that have conflicts
	 * after the merge operation
	 */
	public List<String> getMergeCheckoutConflicts() {
		return mergeCheckoutConflicts;
	}

	/**
	 * Responsible for obtaining an immutable list of the files with rebase conflicts.
	 *
	 * @return an immutable list of the files that have rebase conflicts or an empty list if there are no files with conflicts
	 */
	public List<String> getRebaseConflicts() {
		return rebaseConflicts;
	}

}
