/*
 * Splits SPM handles into exactly three elements for the base comparator's position-weighted
 * scoring.
 */
package com.zallador.platform.management.security.common.datastore.impl;

public class SpmCredentialsDataStoreComparator extends CredentialsDataStoreComparator {

	private static final long serialVersionUID = 3977091758047011011L;
	private static final int SPM_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT = 3;

	SpmCredentialsDataStoreComparator(final String query) {
		super(query);

	}

	@Override
	protected String[] split(final String key) {
		if (key != null) {

			// Java's split drops trailing empty strings, so "spm::u|c|" yields two elements and is
			// rejected.
			final String[] splitted = key.split("\\|");
			if (splitted.length == SPM_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT) {
				return splitted;
			} else {
				throw new IllegalArgumentException(String.format("Key [%s] must contains %d parameters, but they are %d", key, SPM_CREDENTIALS_DATA_STORE_ARGUMENTS_COUNT, splitted.length));
			}
		}
		// A null key ends here with the generic query-format message.
		throw new IllegalArgumentException(createErrorMessage());
	}

}
