// Stand-in for com.zallador.security.utils.internal.repository.api.IInternalUserRepositoryFactory of the security library.
package com.zallador.security.utils.internal.repository.api;

/**
 * Opens the internal user repository kept in a users file.
 */
public interface IInternalUserRepositoryFactory {

    IInternalUserRepository createInternalUserRepository(String usersFile);
}
