// Stand-in for com.zallador.security.utils.internal.repository.api.IInternalUserRepository of the security library.
package com.zallador.security.utils.internal.repository.api;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.List;

/**
 * The users of a users file: read it, change the users in memory, write it back.
 */
public interface IInternalUserRepository {

    void loadUserRepositoryFile() throws SagGeneralSecurityException;

    void saveUserRepositoryFile() throws SagGeneralSecurityException;

    List<String> listUsers();

    void addUser(String user, char[] password) throws SagGeneralSecurityException;

    void deleteUser(String user) throws SagGeneralSecurityException;

    void changePassword(String user, char[] password) throws SagGeneralSecurityException;
}
