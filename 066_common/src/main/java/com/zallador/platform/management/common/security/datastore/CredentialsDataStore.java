package com.zallador.platform.management.common.security.datastore;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;

import java.util.Collection;

/**
 * Interface for retrieval and storage of {@linkplain UserCredentials}.
 */
public interface CredentialsDataStore {

    /**
     * Retrieve credentials for the given host key.
     *
     * @param hostKey the host key.
     * @return the credentials for the given host key.
     * @throws PlatformManagerException if any problem occurs.
     */
    UserCredentials retrieveCredentials(CredentialsDataStoreKey hostKey) throws PlatformManagerException;

    /**
     * Retrieve credentials for the given host key.
     *
     * @param hostKey          the host key.
     * @param refreshDataStore ask the data store to refresh any credentials caching. If the store does not perform such caching, this parameter will be ignored.
     * @return the credentials for the given host key.
     * @throws PlatformManagerException if any problem occurs.
     */
    UserCredentials retrieveCredentials(CredentialsDataStoreKey hostKey, boolean refreshDataStore) throws PlatformManagerException;

    /**
     * Set the credentials for the given host.
     *
     * @param credentials the credentials.
     * @param host        the host for which the credentials are valid.
     * @throws PlatformManagerException if any problem occurs.
     */
    void setCredentials(UserCredentials credentials, CredentialsDataStoreKey host) throws PlatformManagerException;

    /**
     * Delete credentials for the given host.
     *
     * @param host the host
     * @throws PlatformManagerException if any problem occurs.
     */
    void deleteCredentials(CredentialsDataStoreKey host) throws PlatformManagerException;

    /**
     * Retrieve all credentials.
     * @return A collection of all credentials
     */
    Collection<CredentialsDataStoreKey> getAllCredentials();
}
