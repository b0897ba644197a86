package com.zallador.platform.management.common.security.datastore;

/**
 * Key to be used for CredentialsDataStore.<br>
 * This keys have the following format (regex format):
 * {@code <KEY-PREFIX>\::[[0-9a-f]{8}\-[0-9a-f]{4}\-[0-9a-f]{4}\-[0-9a-z]{4}\-[0-9a-f]{12}(|[[0-9a-f]{8}\-[0-9a-f]{4}\-[0-9a-f]{4}\-[0-9a-z]{4}\-[0-9a-f]{12})]`}
 * <br><br>
 * <b>Example: </b>{@code cce::684b14c2-3965-4ed3-a832-10e1aa99db2e|8ce2b33e-a2cb-43ee-95c4-99a6b366266f}
 */
public interface CredentialsDataStoreKey {
	
	
	/**
	 * Suffix for each key
	 */
	public static final String KEY_SUFFIX = "::";
	
	/**
	 * Prefix which indicates that this key should be used for SPM related API communication (SPM to SPM)
	 */
	public static final String SPM_PREFIX = "spm" + KEY_SUFFIX;
	
	/**
	 * Prefix which indicates that this key should be used for CCE related API communication
	 */
	public static final String CCE_PREFIX = "cce" + KEY_SUFFIX;
	
	/**
	 * Prefix which indicates that this key represents the shared secret of the environment
	 */
	public static final String ENVIRONMENT_SHARED_SECRET_PREFIX = "environment_default_shared_secret" + KEY_SUFFIX;
	
	
	/**
	 * Delimiter between the environmentId and the optional sub-key (e.g. used for derive keys)
	 */
	public static final String DELIMITER = "|"; 
	
	/**
	 * Delimiter between the environmentId and the optional sub-key (e.g. used for derive keys) (Escaped for usage in regex)
	 */
	public static final String DELIMITER_REGEX = "\\" + DELIMITER; 

	
	/**
	 * Returns the string encoded key.<br>
	 * This keys have the following format (regex format): {@code <KEY-PREFIX>\::[[0-9a-f]{8}\-[0-9a-f]{4}\-[0-9a-f]{4}\-[0-9a-z]{4}\-[0-9a-f]{12}(|[[0-9a-f]{8}\-[0-9a-f]{4}\-[0-9a-f]{4}\-[0-9a-z]{4}\-[0-9a-f]{12})]`}
	 * <br><br>
	 * <b>Example: </b>{@code spm::684b14c2-3965-4ed3-a832-10e1aa99db2e}<br>
	 * <b>Example: </b>{@code cce::684b14c2-3965-4ed3-a832-10e1aa99db2e|8ce2b33e-a2cb-43ee-95c4-99a6b366266f}
	 * 
	 * @return The string encoded key.
	 */
	public String encodeKey();
	
}
