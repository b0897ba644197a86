/*
 * Credential key for an environment's default shared secret, encoded as
 * "environment_default_shared_secret::" followed by the alias. Equality and hashing use the alias
 * alone.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class DefaultEnvironmentSharedSecretDataStoreKeyImpl implements CredentialsDataStoreKey {

	private final String environmentAlias;

	public DefaultEnvironmentSharedSecretDataStoreKeyImpl(final String environmentAlias) {
		this.environmentAlias = environmentAlias;
	}

	@Override
	public String encodeKey() {
		// This handle has no '|' separator and no spm or cce prefix. The datastore therefore finds
		// it only by exact lookup, never through the ranked fallback, and getAllCredentials cannot
		// parse it back into a key.
		return "environment_default_shared_secret::" + environmentAlias;
	}

	public String getEnvironmentAlias() {
		return environmentAlias;
	}

	@Override
	public String toString() {
		return "CredentialsDataStoreKey [prefix=environment_default_shared_secret::, environmentAlias= " + environmentAlias + "]";
	}

	@Override
	public int hashCode() {
		return HashTools.getHashCode(environmentAlias);
	}

	@Override
	public boolean equals(final Object obj) {
		// The cast is reached only after isSameClass returns true.
		return EqualityTools.isSameClass(this, obj) &&
				(EqualityTools.isSameObject(this, obj) ||
				(obj != null && isLogicallyEqual((DefaultEnvironmentSharedSecretDataStoreKeyImpl) obj)));
	}

	private boolean isLogicallyEqual(final DefaultEnvironmentSharedSecretDataStoreKeyImpl other) {
		return EqualityTools.nullAgnosticEquals(environmentAlias, other.environmentAlias);
	}

}
