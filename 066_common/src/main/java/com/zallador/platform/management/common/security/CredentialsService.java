package com.zallador.platform.management.common.security;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;

import java.util.Collection;

/**
 * A service for managing credentials.
 */
public interface CredentialsService
{
	/**
	 * The credentials object to be used when we need to specify that delegated authentication should be used.
	 */
	public static final UserCredentials USE_DELEGATED_AUTH = null;

	/**
	 * A wildcard specifier to indicate "any".
	 */
	public static final String ANY = "*";

	/**
	 * A specifier for the user's name in the credentials data-store.
	 */
	public static final int USER_NAME_ARGS_POSITION = 0;

	/**
	 * A specifier for the runtime component in the credentials data-store.
	 */
	public static final int RUNTIME_COMPONENT_ARGS_POSITION = 1;

	/**
	 * A specifier for the port alias in the credentials data-store.
	 */
	public static final int PORT_ALIAS_ARGS_POSITION = 2;

	/**
	 * Get the credentials for an instance of any user.
	 * 
	 * @param credentialsKeys
	 *            used to look up the credentials
	 * @throws PlatformManagerException
	 *             if details of the user's credentials cannot be found;
	 * @return A object containing either a user name and password pair or a note that delegated authentication should
	 *         be used.
	 */
	public UserCredentials getCredentials(String... credentialsKeys) throws PlatformManagerException;

	/**
	 * Set the credentials for an instance of the specified user.
	 * 
	 * @param credentials
	 *            the credentials object if the user wishes to authenticate using a user name and password or null if
	 *            the user wishes to use delegated authentication.
	 * @param credentialsKeys
	 *            the keys identifying the credentials
	 * @throws PlatformManagerException
	 *             if credentials could not be set
	 */
	public void setCredentials(UserCredentials credentials, String... credentialsKeys) throws PlatformManagerException;

	/**
	 * Delete the user's credentials
	 * 
	 * @param credentialsKeys
	 *            the keys identifying the credentials
	 * @throws PlatformManagerException
	 *             if credentials could not be deleted
	 */
	public void deleteCredentials(String... credentialsKeys) throws PlatformManagerException;

	/**
	 * Returns a collection of all credentials in this store. Note - any changes made to the keys object will NOT be
	 * persisted. For example, changing the user will not cause the credentials to be moved to the new user's
	 * credentials container.
	 * 
	 * @return a collection of all credentials in this store
	 */
	public Collection<CredentialsDataStoreKey> getAllCredentials();
}
