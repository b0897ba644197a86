/*
 * Fixed runtime component IDs used when seeding default credential entries; values ending in an
 * asterisk become key elements that the lookup comparator can match through its wildcard rule.
 */
package com.zallador.platform.management.security.common.datastore;

public final class CredentialsDataStoreKeyConstants {

	public static final String CREDENTIALS_RUNTIME_COMPONENTID_UM = "Universal-Messaging*";
	public static final String CREDENTIALS_RUNTIME_COMPONENTID_BROKER = "Broker-Server*";

	public static final String CREDENTIALS_RUNTIME_COMPONENT_MWS = "MwsProgramFiles*";
	public static final String TRUSTED_CREDENTIALS_RUNTIME_COMPONENT_OSGI = "OSGI-*";
	public static final String TRUSTED_CREDENTIALS_RUNTIME_COMPONENT_IS = "integrationServer-*";

	public static final String SPM_CONNECTION_COMPONENT = "SPM-CONNECTION";

	private CredentialsDataStoreKeyConstants() {
	}
}
