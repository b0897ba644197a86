// Stand-in for com.zallador.security.authz.AuthorizationService of the security library.
package com.zallador.security.authz;

import javax.security.auth.Subject;

/**
 * Logs users in through the JAAS realms, binds the logged-in subject to the current thread and
 * checks the bound subject's roles and permissions.
 */
public interface AuthorizationService {

    Subject login(AuthenticationToken token) throws AuthenticationException;

    void logout();

    void bind(Subject subject, String realm) throws AuthenticationException;

    void unbind();

    Subject getCurrentUser() throws AuthenticationException;

    boolean hasRole(String role) throws AuthenticationException;

    void checkPermission(String permission) throws AuthenticationException, AuthorizationException;
}
