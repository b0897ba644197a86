package com.zallador.platform.management.security.common.datastore;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.security.common.datastore.impl.CceCredentialsDataStoreKeyImpl;
import com.zallador.platform.management.security.common.datastore.impl.DefaultEnvironmentSharedSecretDataStoreKeyImpl;
import com.zallador.platform.management.security.common.datastore.impl.SpmCredentialsDataStoreKeyImpl;

/**
 * Builds keys and parses encoded handles back into keys. Only the "spm::" and "cce::" profiles can
 * be parsed; other prefixes are rejected.
 */
public final class CredentialsDataStoreKeyFactory {
	private static final int SPM_PROFILE_ARGUMENTS_COUNT = 3;
	/**
	 * Token counts are taken on the whole key with the prefix still attached to the first token,
	 * e.g. "cce::n|u|c|p" gives 4.
	 */
	private static final int CCE_PROFILE_ARGUMENTS_COUNT = 4;
	/**
	 * SPM tokens are read in the order userName, runtimeComponentId, portAlias.
	 */
	private static final int SPM_USERNAME_ARGUMENT_INDEX = 0;
	private static final int SPM_RUNTIME_COMPONENT_ID_ARGUMENT_INDEX = 1;
	private static final int SPM_PORT_ALIAS_ARGUMENT_INDEX = 2;
	/**
	 * CCE token order must match CceCredentialsDataStoreKeyImpl.encodeKey:
	 * nodeAlias|userName|runtimeComponentId|portAlias.
	 */
	private static final int CCE_NODE_ALIAS_ARGUMENT_INDEX = 0;
	private static final int CCE_USERNAME_ARGUMENT_INDEX = 1;
	private static final int CCE_RUNTIME_COMPONENT_ID_ARGUMENT_INDEX = 2;
	private static final int CCE_PORT_ALIAS_ARGUMENT_INDEX = 3;

	private CredentialsDataStoreKeyFactory() {
	}

	/**
	 * Creates a {@link CredentialsDataStoreKey} targeted at SPM
	 *
	 * @param userName           the user name for the SPM credentials
	 * @param runtimeComponentId the runtime component for the SPM credentials
	 * @param portAlias          the port alias for the SPM credentials
	 * @return the created {@link CredentialsDataStoreKey}
	 */
	public static CredentialsDataStoreKey createSpmCredentialsKey(final String userName, final String runtimeComponentId, final String portAlias) {
		return new SpmCredentialsDataStoreKeyImpl(userName, runtimeComponentId, portAlias);
	}

	/**
	 * Creates a {@link CredentialsDataStoreKey} targeted at CCE
	 *
	 * @param nodeAlias          the node alias for the CCE credentials
	 * @param userName           the user name for the CCE credentials
	 * @param runtimeComponentId the runtime component for the CCE credentials
	 * @param portAlias          the port alias for the CCE credentials
	 * @return the created {@link CredentialsDataStoreKey}
	 */
	public static CredentialsDataStoreKey createCceCredentialsKey(final String nodeAlias, final String userName, final String runtimeComponentId, final String portAlias) {
		return new CceCredentialsDataStoreKeyImpl(nodeAlias, userName, runtimeComponentId, portAlias);
	}

	/**
	 * Creates a {@link CredentialsDataStoreKey} with specific identifier that can be used to obtain the default environment shared secret for a specific environment.
	 *
	 * @param environmentAlias Alias of the specific environment for which the shared secret will be used.
	 * @return the created {@link CredentialsDataStoreKey}
	 */
	public static CredentialsDataStoreKey createEnvironmentSharedSecretKey(final String environmentAlias) {
		return new DefaultEnvironmentSharedSecretDataStoreKeyImpl(environmentAlias);
	}

	/**
	 * Throws for an unknown prefix or a wrong token count. A null key fails on startsWith with a
	 * NullPointerException, not a PlatformManagerException.
	 */
	public static CredentialsDataStoreKey parseCredentialsDataStoreKey(final String key) throws PlatformManagerException {

		if (!key.startsWith("spm::") && !key.startsWith("cce::")) {
			throw new PlatformManagerException(new IllegalArgumentException("Key contains unknow profile type " + key));
		}

		String[] arguments = getCredentialsDataStoreArguments(key);

		if (key.startsWith("spm::")) {
			final String userName = arguments[SPM_USERNAME_ARGUMENT_INDEX];
			final String runtimeComponentId = arguments[SPM_RUNTIME_COMPONENT_ID_ARGUMENT_INDEX];
			final String portAlias = arguments[SPM_PORT_ALIAS_ARGUMENT_INDEX];
			return createSpmCredentialsKey(userName, runtimeComponentId, portAlias);
		} else {
			final String nodeAlias = arguments[CCE_NODE_ALIAS_ARGUMENT_INDEX];
			final String userName = arguments[CCE_USERNAME_ARGUMENT_INDEX];
			final String runtimeComponentId = arguments[CCE_RUNTIME_COMPONENT_ID_ARGUMENT_INDEX];
			final String portAlias = arguments[CCE_PORT_ALIAS_ARGUMENT_INDEX];
			return createCceCredentialsKey(nodeAlias, userName, runtimeComponentId, portAlias);

		}
	}

	private static String[] getCredentialsDataStoreArguments(final String key) throws PlatformManagerException {
		// String.split drops trailing empty tokens, so "spm::a|b|" counts 2 and is rejected, while
		// an empty middle token as in "spm::a||c" passes.
		final int argumentsCount = key.split("\\|").length;

		// Will be true if the key contains a valid number of tokens for key type (CCE or SPM).
		boolean areArgumentsValid = false;
		String profile;
		if (key.startsWith("cce::")) {
			areArgumentsValid = argumentsCount == CCE_PROFILE_ARGUMENTS_COUNT;
			profile = "cce::";
		} else {
			areArgumentsValid = argumentsCount == SPM_PROFILE_ARGUMENTS_COUNT;
			profile = "spm::";
		}

		if (!areArgumentsValid) {
			throw new PlatformManagerException(new IllegalArgumentException("Key: " + key + " is not a valid credentials store key."));
		}

		// The first token loses its prefix, e.g. "cce::n|u|c|p" becomes n, u, c, p.
		final String noPrefixKey = key.replace(profile, "");
		return noPrefixKey.split("\\|");
	}

}
