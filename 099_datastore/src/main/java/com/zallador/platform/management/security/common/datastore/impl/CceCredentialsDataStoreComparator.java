/*
 * Splits CCE handles into exactly four elements for the base comparator's position-weighted
 * scoring.
 */
package com.zallador.platform.management.security.common.datastore.impl;

public class CceCredentialsDataStoreComparator extends CredentialsDataStoreComparator {

	private static final long serialVersionUID = 1717871136370697125L;
	private static final int CCE_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT = 4;

	CceCredentialsDataStoreComparator(final String query) {
		super(query);
	}

	@Override
	protected String[] split(final String key) {
		if (key != null) {

			// Java's split drops trailing empty strings, so "cce::n|u|c|" yields three elements
			// and is rejected.
			final String[] splitted = key.split("\\|");
			if (splitted.length == CCE_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT) {
				return splitted;
			} else {
				throw new IllegalArgumentException(String.format("Key [%s] must contains %d parameters, but they are %d", key, CCE_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT, splitted.length));
			}
		}
		// A null key ends here with the generic query-format message.
		throw new IllegalArgumentException(createErrorMessage());

	}
}
