/*
 * Holds the outcome of one keystore migration: a success flag plus the source and target KeyStore
 * objects, each set and read through plain accessors. Until a setter is called, the flag reads
 * false and both stores read null.
 */
package com.zallador.platform.migration.jks;

import java.security.KeyStore;

public class KeystoreMigrationResult {

	private boolean isKeystoreMigrationSuccessful;
	private KeyStore sourceKeyStore;
	private KeyStore targetKeyStore;

	public boolean isKeystoreMigrationSuccessful() {
		return isKeystoreMigrationSuccessful;
	}

	public void setKeystoreMigrationSuccessful(final boolean isKeystoreMigrationSuccessful) {
		this.isKeystoreMigrationSuccessful = isKeystoreMigrationSuccessful;
	}

	public KeyStore getSourceKeyStore() {
		return sourceKeyStore;
	}

	public void setSourceKeyStore(final KeyStore sourceKeyStore) {
		this.sourceKeyStore = sourceKeyStore;
	}

	public KeyStore getTargetKeyStore() {
		return targetKeyStore;
	}

	public void setTargetKeyStore(final KeyStore targetKeyStore) {
		this.targetKeyStore = targetKeyStore;
	}
}
