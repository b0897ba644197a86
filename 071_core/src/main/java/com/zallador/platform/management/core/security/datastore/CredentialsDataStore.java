/*
 * Defines how UserCredentials are stored, read and removed, each entry addressed by the triple of
 * user name, runtime component id and port alias, passed as three separate strings.
 */
package com.zallador.platform.management.core.security.datastore;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;

import java.util.Collection;

public interface CredentialsDataStore {
    UserCredentials retrieveCredentials(String userName, String runtimeComponentId, String portAlias) throws PlatformManagerException;

    void setCredentials(UserCredentials credentials, String userName, String runtimeComponentId, String portAlias) throws PlatformManagerException;

    void deleteCredentials(String userName, String runtimeComponentId, String portAlias) throws PlatformManagerException;

    /**
     * Returns the keys of the stored entries, not the credentials; each entry is fetched by
     * passing a key's three parts to retrieveCredentials.
     */
    Collection<CredentialsDataStoreKey> getAllCredentials();
}
