/*
 * Ranks stored credential handles by how well each matches one query handle, so that sorting puts
 * the best fallback first. Subclasses decide how a handle splits into elements. compare scores
 * every element of both handles against the query, and larger totals sort first.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import com.zallador.platform.management.common.StringTools;

import java.io.Serializable;
import java.util.Comparator;

abstract class CredentialsDataStoreComparator implements Comparator<String>, Serializable {

	/**
	 * Per-element weights: an exact match beats a wildcard pattern, which beats a bare or prefixed
	 * asterisk. Each weight is scaled by the element's position multiplier.
	 */
	private static final int WILD_CARD_MATCH_PRIORITY = 4;
	private static final int ASTERISK_MATCH_PRIORITY = 2;
	private static final int EXACT_MATCH_PRIORITY = 8;
	private static final long serialVersionUID = 1L;
	private static final int NO_MATCH = -100;
	private final String query;

	CredentialsDataStoreComparator(final String query) {
		// Only the presence of '|' is checked here; the element count is enforced when compare
		// splits the query.
		if (query != null && !query.isEmpty() && query.contains("|")) {
			this.query = query;
		} else {
			throw new IllegalArgumentException(createErrorMessage());
		}

	}

	protected final String createErrorMessage() {
		return String.format("This is not a valid query! Expected userName%s%s%sportAlias", "|", "runtimeComponentId", "|");
	}

	@Override
	public int compare(final String o1, final String o2) {

		// splits the query
		final String[] queryElements = split(query);

		// splits the keys
		final String[] firstElements = split(o1);
		final String[] secondElements = split(o2);

		// calculates multipliers for each element of the key (based on the size)
		final int length = firstElements.length;
		// Weights fall with position. For four elements the multipliers are 4, 3, 2, 1, so a match
		// on the first element outweighs one on the last.
		int[] multipliers = new int[length];

		int count = length;
		for (int i = 0; i < length; i++) {
			multipliers[i] = count--;
		}

		// Calculates the result
		int firstResult = 0;
		int secondResult = 0;

		for (int i = 0; i < queryElements.length; i++) {
			final String queryValue = queryElements[i];
			firstResult = calcResult(compare(firstElements[i], queryValue, multipliers[i]), firstResult);
			secondResult = calcResult(compare(secondElements[i], queryValue, multipliers[i]), secondResult);
		}

		// Descending order. With query "spm::u|c|p", stored "spm::*|c|*" scores 6+16+2=24 and
		// "spm::*|*|*" scores 6+4+2=12, so the first sorts ahead.
		return secondResult - firstResult;
	}

	private int calcResult(final int compareResult, final int currentResult) {
		// A non-matching element resets the running total to -100. Later elements still add to
		// that total rather than keeping it at -100.
		if (compareResult == NO_MATCH) {
			return NO_MATCH;
		}
		return currentResult + compareResult;
	}

	private int compare(final String value, final String queryValue, final int multiplier) {

		if (value.equals(queryValue)) {
			return EXACT_MATCH_PRIORITY * multiplier;
		}

		if ("*".equals(value) || matchesPassmanKeyAsterisk(queryValue, value)) {
			return ASTERISK_MATCH_PRIORITY * multiplier;
		}

		if ((StringTools.isWildcard(value) && StringTools.matches(value, queryValue)) || (StringTools.isWildcard(queryValue) && StringTools.matches(queryValue, value))) {
			return WILD_CARD_MATCH_PRIORITY * multiplier;
		}

		return NO_MATCH;
	}

	private boolean matchesPassmanKeyAsterisk(final String queryValue, final String value) {

		// Treats a stored element such as "cce::*" as an asterisk match for a
		// query element with the same profile prefix, e.g. "cce::nodeAlias".

		final String[] result = value.split("::");
		if (result.length > 1) {
			final String[] splitKey = queryValue.split("::");
			if (splitKey.length > 1) {
				if (splitKey[0].equals(result[0])) {
					return "*".equals(result[1]);
				}
			}
		}
		return false;
	}

	protected abstract String[] split(final String key);
}
